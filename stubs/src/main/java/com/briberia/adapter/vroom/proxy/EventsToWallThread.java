// Stand-in for the wall-control event link: text lines on 127.0.0.1:<head port> become head proxy calls
package com.briberia.adapter.vroom.proxy;

import com.briberia.adapter.vroom.message.Result;
import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapters.script.message.ScriptMessage;
import com.briberia.adapters.security.SecurityProviderFactory;
import com.briberia.commons.lang.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lines: "move x y [user]", "press mask", "release mask", "key code [modifiers]", "char c",
 * "script js". A script's result, and any error, is written back as one line.
 */
public class EventsToWallThread extends Thread {

    private static final Log log = LogFactory.getLog(EventsToWallThread.class);

    private final HeadProxyMBean proxy;
    private final int port;
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public EventsToWallThread(HeadProxyMBean proxy, int port) throws ServiceException {
        super("EventsToWall-" + port);
        setDaemon(true);
        this.proxy = proxy;
        this.port = port;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new ServiceException("Cannot listen for wall events on 127.0.0.1:" + port, e);
        }
        log.info("Listening for wall events on 127.0.0.1:" + port);
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread t = new Thread("EventsToWall-" + port + "-client") {
                    public void run() {
                        serve(socket);
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.error("Accept failed on port " + port, e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    String answer = handle(line);
                    if (answer != null) {
                        out.println(answer);
                    }
                } catch (Exception e) {
                    log.warn("Wall event '" + line + "' failed", e);
                    out.println("error: " + e);
                }
            }
        } catch (IOException e) {
            log.debug("Wall event connection closed: " + e);
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String handle(String line) {
        String[] w = line.trim().split("\\s+");
        String cmd = w[0];
        if (cmd.equals("move")) {
            String user = w.length > 3 ? w[3] : "Admin";
            SecurityProviderFactory.getInstance().signIn(user);
            proxy.setMousePosition(new CoordinatesImpl(Integer.parseInt(w[1]), Integer.parseInt(w[2])), user.hashCode());
        } else if (cmd.equals("press")) {
            proxy.mousePress(Integer.parseInt(w[1]));
        } else if (cmd.equals("release")) {
            proxy.mouseRelease(Integer.parseInt(w[1]));
        } else if (cmd.equals("key")) {
            proxy.processKeyEvent(Integer.parseInt(w[1]), w.length > 2 ? Byte.parseByte(w[2]) : 0);
        } else if (cmd.equals("char")) {
            int i = line.indexOf("char") + 5;
            proxy.processCharEvent(i < line.length() ? line.charAt(i) : ' ');
        } else if (cmd.equals("script")) {
            Result r = proxy.handleMessage(new ScriptMessage("events:" + port, line.substring(line.indexOf("script") + 6).trim()));
            return String.valueOf(r);
        } else if (cmd.length() > 0) {
            throw new IllegalArgumentException("unknown wall event: " + line);
        }
        return null;
    }

    /** Closes the port and the open connections. */
    public void stopThread() {
        try {
            serverSocket.close();
            log.info("Closed the wall events port 127.0.0.1:" + port);
        } catch (IOException e) {
            log.warn("Cannot close port " + port, e);
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
