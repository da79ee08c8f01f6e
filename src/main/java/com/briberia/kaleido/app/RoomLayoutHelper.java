package com.briberia.kaleido.app;

import com.briberia.adapter.vroom.proxy.HeadInfo;
import com.briberia.icontrol.web.region.RootLayoutHelper;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.util.List;

/**
 * The main responsibilities of this class are:
 * <ul>
 * <li>Find the HeadBean of the Room matching the given HeadInfo</li>
 * <li>Based on the Screen Resolution of the HeadInfo and the Head Physical Size,
 * determinate the Horizontal and Vertical Pixel Dpi</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class RoomLayoutHelper implements RootLayoutHelper {

    /**
     * Inches per millimetre, 1/25.4.
     */
    public static final double INCH_MM_RATIO = 0.0393700787D;

    private double hPixelPerInch;

    private double vPixelPerInch;

    /**
     * The first head that has a local-frame layer whose slot/head ID equals the HeadInfo's ID
     * wins. If none matches, an Exception is thrown.
     */
    public RoomLayoutHelper(RoomBean room, HeadInfo headInfo) throws Exception {
        // Asserts run only with -ea. Without it, a null argument fails later with a
        // NullPointerException.
        assert room != null : "The RoomBean should not be null!";
        assert headInfo != null : "The headInfo should not be null!";

        List<HeadBean> heads = room.getHeads();
        HeadBean currentHead = null;
        if (heads != null) {
            searchHeads:
            for (HeadBean head : heads) {
                for (HeadBean.LayerHead layerHead : head.listLayerHeads()) {
                    int headId = HeadBean.getHeadID(layerHead.getSlotNumber(), layerHead.getHeadNumber());
                    if (layerHead.isLocalFrame() && headInfo.getHeadID() == headId) {
                        currentHead = head;
                        break searchHeads;
                    }
                }
            }
        }

        if (currentHead == null) {
            throw new Exception("Could not find a Head with headId=" + headInfo.getHeadID() + " in Room="
                    + room.getFriendlyName());
        }

        //How we find that out: we know the number of pixels and we know the mm size. So we can
        //do a little math here.
        double hRes = headInfo.getBounds().width;
        double vRes = headInfo.getBounds().height;

        double hSize_inch = currentHead.getRotDimension().getX() * INCH_MM_RATIO;
        double vSize_inch = currentHead.getRotDimension().getY() * INCH_MM_RATIO;

        hPixelPerInch = hRes / hSize_inch;
        vPixelPerInch = vRes / vSize_inch;
    }

    public double getHorizontalPixelToInchesRatio() {
        return hPixelPerInch;
    }

    public double getVerticalPixelToInchesRatio() {
        return vPixelPerInch;
    }

}
