/*
 * Shows a scaled miniature of a room's heads, with one LayoutHeadPreview child per head, and
 * pushes a chosen layout to all of those children. The constructor subscribes to the room bean by
 * UUID, and each update stores the room and recomputes child bounds to fit the maximum size.
 * Children are reused by head key, and those whose head is gone are dropped. A resize or a new
 * maximum size replays both the last room and the last layout, and cleanup unbinds the listener
 * and releases every child.
 */
package com.briberia.kaleido.app.actions.ui;

import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.NotFoundException;
import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.BeanListener;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadLayoutPreviewPane extends JPanel implements
    BeanListener, ComponentListener
{
	private static final Log log = LogFactory.getLog(LoadLayoutPreviewPane.class);
	private final String roomUUID;
	private RoomBean lastRoom = null;
	private String lastLayoutUUID;
	private String lastLayoutFriendlyName;

	/**
	 * Children are keyed by head ID, an underscore and frame name, so head 2 in frame F gives 2_F.
	 * Every access to this map is inside a block synchronized on it.
	 */
	private final Map<String, LayoutHeadPreview> headPreviewPanes = new HashMap<>();

	public LoadLayoutPreviewPane(String roomUUID)
	{
		this.roomUUID = roomUUID;
		// With a null layout, children keep exactly the bounds computed in
		// updateRoomConfiguration.
		setLayout(null);
		addComponentListener(this);

		BeanDAO<RoomBean> roomDAO = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
		try
		{
			roomDAO.bindListener(this.roomUUID, this);
		}
		catch (NotFoundException ex)
		{
			// The pane then gets no room updates through this binding and stays empty unless
			// update is called some other way.
			log.warn("Room " + roomUUID + " cannot be found. Current layout preview won't be available.");
		}
	}

	@Override
	public void update(Bean room)
	{
		// Kept so that resize and setMaximumSize can redo the layout with the latest room.
		lastRoom = ((RoomBean) room);
		updateRoomConfiguration(lastRoom);
	}

	private void updateRoomConfiguration(RoomBean room)
	{
		// Nothing is laid out until a maximum size exists, because it drives the scale. The room
		// stays in lastRoom, so setMaximumSize does the work later.
		if ((room == null) || (!isMaximumSizeSet()))
		{
			log.debug("Did not update room configuration because room is null or maximum size has not been set.");
			return;
		}

		List<HeadBean> heads = room.getHeads();
		Rectangle roomBound = RoomBean.getHeadsBounds(heads);
		int roomOffsetX = roomBound.x;
		int roomOffsetY = roomBound.y;
		float scaleX = (float) getMaximumSize().width / roomBound.width;
		float scaleY = (float) getMaximumSize().height / roomBound.height;
		// Taking the smaller factor keeps the aspect ratio and fits both axes. A 1600x900 head
		// area in an 800x600 maximum gives scaleX 0.5 and scaleY about 0.67, so scale is 0.5 and
		// the preferred size is 800x450.
		float scale = Math.min(scaleX, scaleY);
		Dimension preferredSize = new Dimension((int) (roomBound.width * scale), (int) (roomBound.height * scale));
		setPreferredSize(preferredSize);
		invalidate();
		int globalOffsetX = (int) (preferredSize.width - roomBound.width * scale) / 2;
		int globalOffsetY = (int) (preferredSize.height - roomBound.height * scale) / 2;

		List<String> newHeadKeys = new ArrayList<>();

		for (HeadBean head : heads)
		{
			Rectangle headBound = RoomBean.getHeadBounds(head);
			// This shifts the head to room-relative coordinates before scaling, and the compound
			// float assignments below truncate back to int. With scale 0.5, a head at x 1600 in a
			// room starting at x 0 lands at x 800.
			headBound.translate(-roomOffsetX, -roomOffsetY);
			headBound.x *= scale;
			headBound.y *= scale;
			headBound.width *= scale;
			headBound.height *= scale;
			headBound.translate(globalOffsetX, globalOffsetY);
			String frameName = head.getFrameName();
			String headKey = head.getHeadID() + "_" + frameName;

			synchronized (headPreviewPanes)
			{
				LayoutHeadPreview headPreview = headPreviewPanes.get(headKey);
				if (headPreview == null)
				{
					headPreview = new LayoutHeadPreview(head);
					headPreview.setBounds(headBound);

					log.debug("LayoutHeadPreview created for headId: " + head.getHeadID() + " Bounds = " + headBound);

					add(headPreview);
					validate();
					headPreviewPanes.put(headKey, headPreview);
				}
				else
				{
					headPreview.setBounds(headBound);
				}
			}
			newHeadKeys.add(headKey);
		}

		synchronized (headPreviewPanes)
		{
			//remove no more present head previews
			Iterator<String> itr = headPreviewPanes.keySet().iterator();
			while (itr.hasNext())
			{
				String headKey = itr.next();
				// List.remove returns whether the key was present, so this both tests membership
				// and consumes the new key. A map key missing from the current heads marks a child
				// to dispose.
				boolean present = newHeadKeys.remove(headKey);
				if (!present)
				{
					LayoutHeadPreview preview = headPreviewPanes.get(headKey);
					// The child's cleanup runs before it leaves the panel, and itr.remove keeps
					// the iteration valid while deleting from the map.
					preview.cleanup();
					remove(preview);
					validate();
					itr.remove();
				}
			}
		}
	}

	public void displayLayoutPreview(String layoutUUID, String layoutFriendlyName)
	{
		log.debug("Will display layout " + layoutUUID);

		synchronized (headPreviewPanes)
		{
			// Remembered so resize and setMaximumSize can reapply it. Children created later by
			// update do not receive it until this method runs again.
			lastLayoutUUID = layoutUUID;
			lastLayoutFriendlyName = layoutFriendlyName;
			for (LayoutHeadPreview headPreview : headPreviewPanes.values()) {
				headPreview.setLayoutUUID(layoutUUID, layoutFriendlyName);
			}
		}
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	public void cleanup() {
		// Unbinds from the room before clearing children, so later room updates no longer reach
		// this pane.
		DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM).unbindListener(roomUUID, this);
		synchronized (headPreviewPanes)
		{
			for (LayoutHeadPreview preview : headPreviewPanes.values())
				preview.cleanup();
			headPreviewPanes.clear();
		}
		FrameHeadPreviewFetcher.cleanupFrameHeadPreviewFetchers();
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// Relayouts from the stored room and then reapplies the stored layout, so children created
		// by this pass also get it.
		updateRoomConfiguration(lastRoom);
		displayLayoutPreview(lastLayoutUUID, lastLayoutFriendlyName);
	}

	@Override
	public void setMaximumSize(Dimension maximumSize)
	{
		super.setMaximumSize(maximumSize);
		updateRoomConfiguration(lastRoom);
		displayLayoutPreview(lastLayoutUUID, lastLayoutFriendlyName);
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	}
}
