// Replacement for the data access URL scheme: miranda.data.access:<Bean>/<uuid>[?logicalId=N] opens the bean and its page
package com.briberia.monako.dao.impl;

import com.briberia.monako.dao.DAOManager;
import com.briberia.monako.dao.DaoUrlEncoder;
import com.briberia.monako.data.bean.Bean;
import com.briberia.monako.data.bean.BeanClassEnum;
import com.briberia.monako.data.bean.layout.MultiHeadLayoutBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

public class DataAccessURLProvider extends URLStreamHandlerProvider {

    public static final URLStreamHandler HANDLER = new Handler();

    public URLStreamHandler createURLStreamHandler(String protocol) {
        return DaoUrlEncoder.SCHEME.equals(protocol) ? HANDLER : null;
    }

    private static class Handler extends URLStreamHandler {

        protected URLConnection openConnection(URL u) {
            return new Connection(u);
        }

        /** Opaque form: path "<Bean>/<uuid>", optional query; a spec without '/' is relative to the context. */
        protected void parseURL(URL u, String spec, int start, int limit) {
            String s = spec.substring(start, limit);
            String query = null;
            int q = s.indexOf('?');
            if (q >= 0) {
                query = s.substring(q + 1);
                s = s.substring(0, q);
            }
            String path = u.getPath();
            if (path != null && s.isEmpty()) {
                s = path;
            } else if (path != null && s.indexOf('/') < 0) {
                s = path.substring(0, path.lastIndexOf('/') + 1) + s;
            }
            setURL(u, u.getProtocol(), null, -1, null, null, s, query, u.getRef());
        }
    }

    private static class Connection extends URLConnection {

        private Bean bean;
        private File page;

        Connection(URL u) {
            super(u);
        }

        public void connect() {
            if (connected) {
                return;
            }
            connected = true;
            String path = url.getPath();
            int slash = path.lastIndexOf('/');
            BeanClassEnum type = BeanClassEnum.forBeanName(path.substring(0, Math.max(slash, 0)));
            String uuid = path.substring(slash + 1);
            if (type == null) {
                return;
            }
            try {
                bean = (Bean) DAOManager.getFactory().getBeanDAO(type).retrieve(uuid);
            } catch (Exception e) {
                return;
            }
            File dir = new File(DAOManager.getDataDir(), type.getBeanClass().getSimpleName());
            String logicalId = null;
            if (url.getQuery() != null) {
                for (String p : url.getQuery().split("&")) {
                    if (p.startsWith("logicalId=")) {
                        logicalId = p.substring(10);
                    }
                }
            }
            if (logicalId != null) {
                page = new File(dir, uuid + "." + logicalId + ".page.xml");
            }
            // A layout has one page per display; other beans have one page for all.
            if (page == null || (!page.isFile() && !(bean instanceof MultiHeadLayoutBean))) {
                page = new File(dir, uuid + ".page.xml");
            }
        }

        public Object getContent() {
            connect();
            return bean;
        }

        public InputStream getInputStream() throws IOException {
            connect();
            if (bean == null || !page.isFile()) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(page);
        }

        public long getContentLengthLong() {
            connect();
            return bean != null && page.isFile() ? page.length() : -1;
        }

        public int getContentLength() {
            return (int) getContentLengthLong();
        }

        public String getHeaderField(String name) {
            connect();
            return "FRIENDLY_NAME".equals(name) && bean != null ? bean.getFriendlyName() : null;
        }
    }
}
