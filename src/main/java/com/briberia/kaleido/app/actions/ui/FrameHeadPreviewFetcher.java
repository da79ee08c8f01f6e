package com.briberia.kaleido.app.actions.ui;

import com.briberia.adapter.vroom.resolution.ResolutionManager;
import com.briberia.icontrol.web.mvcFigures.model.PageModel;
import com.briberia.icontrol.web.mvcFigures.view.PageRuntimeUI;
import com.briberia.kaleido.app.config.ResolutionHelper;
import com.briberia.monako.dao.BeanDAO;
import com.briberia.monako.dao.DAOEntityInfo;
import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.head.HeadBean;
import com.briberia.monako.data.bean.head.ResolutionSettingsBean;
import com.briberia.monako.data.bean.room.RoomBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Fetches the preview images of one layout for the heads of one frame. For each bound head id, the
 * layout's page of that head's display is rendered off screen on a worker thread (painted on the
 * event thread) and handed to the previews bound to that head. Fetchers are shared through a
 * static registry keyed by frame name, layout UUID and friendly name.
 */
public class FrameHeadPreviewFetcher {

	private static final Log log = LogFactory.getLog(FrameHeadPreviewFetcher.class);

	/** Width of the rendered previews; the previews scale them to their own size. */
	private static final int PREVIEW_WIDTH = 640;

	private static final Map<String, FrameHeadPreviewFetcher> fetchers =
		new HashMap<String, FrameHeadPreviewFetcher>();

	private static ExecutorService worker;

	private final String frameName;
	private final String layoutUUID;

	private final Map<Integer, List<LayoutHeadPreview>> listeners =
		new HashMap<Integer, List<LayoutHeadPreview>>();

	/** Rendered images by head id; null when that head has no preview. */
	private final Map<Integer, ImageIcon> images = new HashMap<Integer, ImageIcon>();

	private final Set<Integer> fetching = new HashSet<Integer>();

	private boolean stopped = false;

	private FrameHeadPreviewFetcher(String frameName, String layoutUUID) {
		this.frameName = frameName;
		this.layoutUUID = layoutUUID;
	}

	public static synchronized FrameHeadPreviewFetcher getFrameHeadPreviewFetcher(
			String frameName, String layoutUUID, String layoutFriendlyName) {
		String key = frameName + '|' + layoutUUID + '|' + layoutFriendlyName;
		FrameHeadPreviewFetcher fetcher = fetchers.get(key);
		if (fetcher == null) {
			fetcher = new FrameHeadPreviewFetcher(frameName, layoutUUID);
			fetchers.put(key, fetcher);
		}
		return fetcher;
	}

	/**
	 * Stops and forgets the fetchers that no preview is bound to any more (a closed dialog
	 * unbinds all of its previews first), and stops the worker when none is left.
	 */
	public static synchronized void cleanupFrameHeadPreviewFetchers() {
		Iterator<FrameHeadPreviewFetcher> itr = fetchers.values().iterator();
		while (itr.hasNext()) {
			FrameHeadPreviewFetcher fetcher = itr.next();
			synchronized (fetcher) {
				boolean bound = false;
				for (List<LayoutHeadPreview> headListeners : fetcher.listeners.values()) {
					bound |= !headListeners.isEmpty();
				}
				if (!bound) {
					fetcher.stopped = true;
					itr.remove();
				}
			}
		}
		if (fetchers.isEmpty() && worker != null) {
			worker.shutdownNow();
			worker = null;
		}
	}

	private static synchronized void submit(Runnable task) {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "FrameHeadPreviewFetcher");
				thread.setDaemon(true);
				return thread;
			});
		}
		worker.execute(task);
	}

	public void bindPreviewListener(final Integer headId, LayoutHeadPreview preview) {
		boolean fetch = false;
		synchronized (this) {
			List<LayoutHeadPreview> headListeners = listeners.get(headId);
			if (headListeners == null) {
				listeners.put(headId, headListeners = new ArrayList<LayoutHeadPreview>());
			}
			headListeners.add(preview);
			if (layoutUUID == null) {
				images.put(headId, null);
			}
			if (images.containsKey(headId)) {
				deliver(headId, preview, images.get(headId), false);
			} else {
				deliver(headId, preview, null, true);
				fetch = fetching.add(headId);
			}
		}
		if (fetch) {
			submit(new Runnable() {
				public void run() {
					fetch(headId);
				}
			});
		}
	}

	public synchronized void unbindPreviewListener(Integer headId, LayoutHeadPreview preview) {
		List<LayoutHeadPreview> headListeners = listeners.get(headId);
		if (headListeners != null) {
			headListeners.remove(preview);
		}
	}

	private void fetch(Integer headId) {
		synchronized (this) {
			if (stopped) {
				return;
			}
		}
		ImageIcon icon = null;
		try {
			icon = render(headId);
		} catch (InterruptedException e) {
			return;
		} catch (Exception e) {
			log.error("Could not render the preview of layout " + layoutUUID + " for head " + headId, e);
		}
		synchronized (this) {
			fetching.remove(headId);
			if (stopped) {
				return;
			}
			images.put(headId, icon);
			List<LayoutHeadPreview> headListeners = listeners.get(headId);
			if (headListeners != null) {
				for (LayoutHeadPreview preview : headListeners) {
					deliver(headId, preview, icon, false);
				}
			}
		}
	}

	/**
	 * Hands an image (or the loading state) to a preview on the event thread, if it is still
	 * bound to this head by then.
	 */
	private void deliver(final Integer headId, final LayoutHeadPreview preview,
			final ImageIcon icon, final boolean loading) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (FrameHeadPreviewFetcher.this) {
					List<LayoutHeadPreview> headListeners = listeners.get(headId);
					if (headListeners == null || !headListeners.contains(preview)) {
						return;
					}
				}
				// A preview scales the image to its size, which must not be empty.
				boolean sized = preview.getWidth() > 0 && preview.getHeight() > 0;
				preview.imagePreviewAvailable(sized ? icon : null);
				preview.setLoading(loading);
			}
		});
	}

	/**
	 * Renders the page of the display of this head, or returns null when there is none.
	 */
	@SuppressWarnings("unchecked")
	private ImageIcon render(int headId) throws Exception {
		// A layout's path holds its room UUID
		BeanDAO<RoomBean> roomDAO = DAOManager.getFactory().getBeanDAO(BeanClassEnum.ROOM);
		DAOEntityInfo layoutInfo = DAOManager.getFactory().getBeanDAO(BeanClassEnum.LAYOUT).
			getXmlBeanMetaInfo(layoutUUID);
		RoomBean room = null;
		for (Object candidate : roomDAO.getAllBeans()) {
			if (layoutInfo.getPath() != null
					&& layoutInfo.getPath().contains(((RoomBean) candidate).getUUID())) {
				room = (RoomBean) candidate;
			}
		}
		if (room == null) {
			return null;
		}

		// The display logical id is the index of the display in the room
		int logicalId = -1;
		List<HeadBean> heads = room.getHeads();
		for (int i = 0; i < heads.size(); i++) {
			HeadBean head = heads.get(i);
			if (head.getHeadID() == headId && StringUtils.equals(head.getFrameName(), frameName)) {
				logicalId = i;
				break;
			}
		}
		if (logicalId == -1) {
			return null;
		}
		URL url = new URL(DaoUrlEncoder.getInstance().encodeBeanUrl(BeanClassEnum.LAYOUT, layoutUUID)
				+ "?headID=" + headId + "&logicalId=" + logicalId);
		if (url.openConnection().getContentLength() == -1) {
			return null;
		}

		ResolutionSettingsBean resolution =
			ResolutionHelper.getResolutionByUUID(heads.get(logicalId).getResolutionSettingsUuid());
		if (resolution == null) {
			resolution = ResolutionManager.getDefaultResolutionSettings();
		}
		final Dimension size = new Dimension(resolution.getWidth(), resolution.getHeight());
		final PageModel pageModel = new PageModel();
		pageModel.setPageSourceURL(url);

		final BufferedImage[] image = new BufferedImage[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				image[0] = paint(pageModel, size);
			}
		});
		return new ImageIcon(image[0]);
	}

	/**
	 * Builds the page view on its own script scope, lays it out at the page size and paints it
	 * scaled into an image. Runs on the event thread.
	 */
	private static BufferedImage paint(PageModel pageModel, Dimension size) {
		PageRuntimeUI page = new PageRuntimeUI();
		page.initialize(pageModel, size, createScope());
		page.setBounds(0, 0, size.width, size.height);
		layoutTree(page);

		double scale = Math.min(1.0, (double) PREVIEW_WIDTH / size.width);
		BufferedImage image = new BufferedImage((int) (size.width * scale),
				(int) (size.height * scale), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.scale(scale, scale);
		page.printAll(g);
		g.dispose();
		page.clean();
		return image;
	}

	/**
	 * A scope of its own, so the preview's document does not replace the head's.
	 */
	private static Scriptable createScope() {
		Context context = Context.enter();
		try {
			return context.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	/**
	 * Lays out a component tree that has no peer (validate does nothing without one).
	 */
	private static void layoutTree(Component component) {
		if (component instanceof Container) {
			Container container = (Container) component;
			container.doLayout();
			for (Component child : container.getComponents()) {
				layoutTree(child);
			}
		}
	}
}
