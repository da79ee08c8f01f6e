/*
 * Displays a page by building one KxZoneUI per zone model, placing it, wiring listeners, button
 * groups and transparency, and returning it to the superclass. initialize attaches a
 * RoomLayoutHelper built from the head frame and registers the model with the channel resolver,
 * then lets the superclass build the zones; setHeadFrame must therefore be called first, or the
 * helper step fails and is only logged. release and restore pass down to every KxZoneUI and then
 * remove or re-add the page's scope as "document" in the parent JavaScript scope.
 */
package com.briberia.kaleido.app.view;

import com.briberia.commons.ui.TransparencyHelper;
import com.briberia.icontrol.web.channel.ChannelResolverFactory;
import com.briberia.icontrol.web.mvcFigures.model.GenericModel;
import com.briberia.icontrol.web.mvcFigures.model.MacroButtonModel;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.model.PlayerModel;
import com.briberia.icontrol.web.mvcFigures.model.VTRModel;
import com.briberia.icontrol.web.mvcFigures.model.ZoneModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.icontrol.web.mvcFigures.view.ZoneUI;
import com.briberia.icontrol.web.region.Region;
import com.briberia.icontrol.widget.Releasable;
import com.briberia.kaleido.app.HeadFrame;
import com.briberia.kaleido.app.RoomLayoutHelper;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * This class is in charge of the visualization of the page
 */
public class KxPageRuntimeUI extends PageRuntimeUI implements Releasable
{
    private static final Logger log = Logger.getLogger(KxPageRuntimeUI.class);

    ////////////////////////////////////////////////////////////////////////////
    //
    // members
    //
    ////////////////////////////////////////////////////////////////////////////
    private HeadFrame headFrame = null;

    ////////////////////////////////////////////////////////////////////////////
    //
    // methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The polymorphic equivalent of <code>initialize</code>. Applies
     * only the initialization on a ZoneUI instance.
     */
    @Override
    public ZoneUI initializeZoneUI(ZoneModel zoneModel, Scriptable jsScope)
    {
        // Any failure while building the zone is logged and turned into a null return, so callers
        // must handle a zone that was not created.
        try
        {
            GenericModel contentModel = zoneModel.getContentModel();
            Region region = zoneModel.getRegion();
            // The default bounds come from the page model's image dimension for this content
            // model.
            Rectangle rect = ((PageModel)getModel()).getDimensionOfImage(contentModel);

            // Every zone shares the page's popupMenuListener, and CONTENT_UI_CHANGED events from
            // the zone reach the page's modelEventListener.
            KxZoneUI zoneUI = new KxZoneUI(popupMenuListener);
            zoneUI.setHeadFrame(getHeadFrame());
            zoneUI.addPropertyChangeListener(ZoneUI.CONTENT_UI_CHANGED,
                                             modelEventListener);
            if( contentModel instanceof PlayerModel )
            {
                //sizes are applied in the zone runtime depending on the scaling
                //mode
                rect = new Rectangle();
                // For player content the bounds are replaced by the region's bounds, because the
                // zone runtime applies the size itself according to the scaling mode.
                region.getBounds(rect);
            }
            zoneUI.initialize(zoneModel, rect, jsScope);
            // addFigure runs before the zone joins getAllZonesUI, and the overridden addFigure
            // also checks the cascading background menu.
            addFigure(zoneUI, region);
            this.getAllZonesUI().add(zoneUI);
            // The empty statement makes VTR content skip the button-group branch even if it were
            // also a macro button model.
            if (contentModel instanceof VTRModel);
            else if (contentModel instanceof MacroButtonModel)
            {
                MacroButtonModel macroModel = (MacroButtonModel) contentModel;
                // hmGroup maps a group key to the content components of its macro buttons, and a
                // Vector is created the first time a key is seen; for example, two buttons in
                // group "A" end up in one list holding both content UIs.
                List<JComponent> bg = hmGroup.get(macroModel.getGroup());
                if (bg == null)
                    hmGroup.put(macroModel.getGroup(), 
                                (bg = new Vector<JComponent>()));
                bg.add(zoneUI.getContentUI());
            }

            // Transparency is applied last because it reads the content UI that initialize
            // created.
            applyTransparency(zoneUI);
            return zoneUI;
        }
        catch( Exception e )
        {
            log.error("initialize - Could not initialize model", e);
            return null;
        }
    }

    @Override
    protected void addFigure(ZoneUI zoneUI, Region region)
    {
        super.addFigure(zoneUI, region);
        // Zones of the base ZoneUI type only get the superclass placement.
        if( zoneUI instanceof KxZoneUI )
        {
            KxZoneUI kxZoneUI = (KxZoneUI) zoneUI;
            kxZoneUI.checkBackgroundMenuAvailabilityForCascade(popupMenuListener);
        }
    }

    /**
     * Wraps the superclass initialization so that the layout helper and channel resolver are
     * attached to the model before zones are built.
     */
    public void initialize(GenericModel genericModel, Dimension aWishSize,
                           Scriptable scope)
    {
        // create the room layout helper before anything else.
        if( genericModel instanceof PageModel )
        {
            try
            {
                // A null headFrame or site makes this throw; the exception is logged and
                // initialization continues without a layout helper.
                RoomBean roomBean = headFrame.getSite().getRoomBean();
                RoomLayoutHelper layoutHelper =
                                new RoomLayoutHelper(roomBean, headFrame.getHeadProxy().getHeadInfo());
                ((PageModel) genericModel).getRootLayout().
                                setRootLayoutHelper(layoutHelper);
            }
            catch( Exception e )
            {
                log.error("Could not initialize RoomLayoutHelper on PageModel.",
                          e);
            }
        }

        // init the attributes to be resolved 
        ChannelResolverFactory.getChannelResolver().attach(genericModel, null);

        // The superclass runs last so it sees the layout helper and the resolver attachment.
        super.initialize(genericModel, aWishSize, scope);
    }

    public void setHeadFrame(HeadFrame headFrame)
    {
        this.headFrame = headFrame;
    }

    public HeadFrame getHeadFrame()
    {
        return headFrame;
    }

    /**
     * makes the viewport background of the zone transparent when it has no
     * content or holds a nested page, and makes a nested page's background
     * transparent too.
     *
     * @param zoneUI the zoneUI to apply the transparency on.
     */
    protected void applyTransparency(final ZoneUI zoneUI)
    {
        // The viewport becomes transparent when the zone shows nothing or a nested page, so the
        // page beneath shows through; a nested page also gets its own background passed through
        // computeTransparency with 0.
        JComponent contentUI = zoneUI.getContentUI();
        if( contentUI == null || contentUI instanceof KxPageRuntimeUI )
        {
            Color bgColor = zoneUI.getViewport().getBackground();
            zoneUI.getViewport().setBackground(
                                               TransparencyHelper.computeTransparency(bgColor,
                                                                                      0));
        }
        if( contentUI instanceof KxPageRuntimeUI )
        {
            KxPageRuntimeUI pageRuntimeUI = (KxPageRuntimeUI) contentUI;
            Color bgColor = pageRuntimeUI.getBackground();
            pageRuntimeUI.setBackground(
                                        TransparencyHelper.computeTransparency(bgColor,
                                                                               0));
        }
    }

    /**
     * Runs the superclass cleanup on the event dispatch thread, blocking the caller until it
     * finishes; interruption or a failure inside the cleanup is only logged, with the underlying
     * cause unwrapped.
     */
    public void cleanScripting()
    {
        if( !EventQueue.isDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        KxPageRuntimeUI.super.cleanScripting();
                    }
                });
            }
            catch( InterruptedException ex )
            {
                log.error("cleanScripting - the javascript cleaning has been interrupted.",ex);
            }
            catch( InvocationTargetException ex )
            {
                log.error("cleanScripting - the javascript cleaning failed.",ex.getCause());
            }
        }
        else
            super.cleanScripting();
    }

    /**
     * Restores every KxZoneUI first, then reverses the scope change made by release.
     */
    public void restore()
    {
        if( getAllZonesUI() != null )
        {
            for( Object obj : getAllZonesUI() )
            {
                if( obj instanceof KxZoneUI )
                {
                    KxZoneUI zoneUI = (KxZoneUI) obj;
                    zoneUI.restore();
                }
            }
        }

        //restore scripting
        try
        {
            // Each enter is paired with the exit in the finally block, so the Rhino context is
            // left even when restoring fails.
            Context.enter();
            Scriptable jsScope = getJsScope();
            if( jsScope != null )
            {
                // The scope's "parent" property must hold a Scriptable; if it is missing or of
                // another type, the exception is caught and logged below.
                Scriptable parentScope = (Scriptable) jsScope.get("parent",
                                                                  jsScope);
                // Puts this page's scope back as "document" in the parent scope and sets the page
                // scope's "parent" link again.
                parentScope.put("document", parentScope, jsScope);
                jsScope.put("parent", jsScope, parentScope);
            }
        }
        catch( Exception e )
        {
            log.error("Restoring Scripting", e);
        }
        finally
        {
            Context.exit();
        }
    }

    /**
     * Releases every KxZoneUI, then removes "document" from the parent scope so the parent no
     * longer refers to this page; restore puts it back.
     */
    public void release()
    {
        if( getAllZonesUI() != null )
        {
            for( Object obj : getAllZonesUI() )
            {
                if( obj instanceof KxZoneUI )
                {
                    KxZoneUI zoneUI = (KxZoneUI) obj;
                    zoneUI.release();
                }
            }
        }

        //clean scripting
        try
        {
            Context.enter();
            Scriptable jsScope = getJsScope();
            if( jsScope != null )
            {
                Scriptable parentScope = (Scriptable) jsScope.get("parent",
                                                                  jsScope);
                // Only the parent's reference is deleted; the page scope keeps its "parent" link
                // for the next restore.
                parentScope.delete("document");
            }
        }
        catch( Exception e )
        {
            log.error("Releasing Scripting", e);
        }
        finally
        {
            Context.exit();
        }
    }
}
