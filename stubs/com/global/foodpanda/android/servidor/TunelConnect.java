/*
 * Part of the stand-in for the com.global REST API server (see ServidorGlobal): a tiny HTTP proxy
 * that only answers CONNECT for the fixed https names the app calls, and tunnels them to the
 * stand-in's own HTTPS server. The test JVM uses it through -Dhttps.proxyHost/-Dhttps.proxyPort,
 * so the app's URLs stay as written and no privileged port is bound.
 */
package com.global.foodpanda.android.servidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class TunelConnect {
    private final ServerSocket servidor;
    private final Set<String> nombres;
    private final int puertoHttps;
    private final Set<Socket> abiertos = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private volatile boolean parado;

    /**
     * @param nombres     the host names that may be tunnelled (port 443 only)
     * @param puertoHttps the stand-in's HTTPS port on 127.0.0.1
     */
    TunelConnect(int puerto, Set<String> nombres, int puertoHttps) throws IOException {
        this.nombres = nombres;
        this.puertoHttps = puertoHttps;
        servidor = new ServerSocket();
        servidor.setReuseAddress(true);
        servidor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto));
        Thread hilo = new Thread(this::aceptar, "global-standin-proxy");
        hilo.setDaemon(true);
        hilo.start();
    }

    private void aceptar() {
        while (!parado) {
            try {
                final Socket cliente = servidor.accept();
                abiertos.add(cliente);
                Thread hilo = new Thread(() -> atender(cliente), "global-standin-proxy-conn");
                hilo.setDaemon(true);
                hilo.start();
            } catch (IOException e) {
                if (parado) {
                    return;
                }
            }
        }
    }

    /** Reads the CONNECT head, answers 200 and pipes both ways; anything else gets 403/405. */
    private void atender(Socket cliente) {
        Socket destino = null;
        try {
            InputStream in = cliente.getInputStream();
            OutputStream out = cliente.getOutputStream();
            String cabecera = leerCabecera(in);
            String[] linea = cabecera.split("\r\n", 2)[0].split(" ");
            if (linea.length < 2 || !"CONNECT".equals(linea[0])) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String destinoPedido = linea[1].toLowerCase();
            int dosPuntos = destinoPedido.lastIndexOf(':');
            String host = dosPuntos > 0 ? destinoPedido.substring(0, dosPuntos) : destinoPedido;
            String puerto = dosPuntos > 0 ? destinoPedido.substring(dosPuntos + 1) : "443";
            if (!nombres.contains(host) || !"443".equals(puerto)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            destino = new Socket(InetAddress.getLoopbackAddress(), puertoHttps);
            abiertos.add(destino);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            final Socket haciaDestino = destino;
            Thread vuelta = new Thread(() -> copiar(haciaDestino, cliente), "global-standin-proxy-back");
            vuelta.setDaemon(true);
            vuelta.start();
            copiar(cliente, destino);
        } catch (IOException ignored) {
            // the client or the server went away
        } finally {
            cerrar(cliente);
            if (destino != null) {
                cerrar(destino);
            }
        }
    }

    private static String leerCabecera(InputStream in) throws IOException {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            leido.write(c);
            byte[] b = leido.toByteArray();
            int n = b.length;
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                break;
            }
            if (n > 16384) {
                throw new IOException("head too long");
            }
        }
        return leido.toString(StandardCharsets.US_ASCII.name());
    }

    private void copiar(Socket desde, Socket hacia) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = desde.getInputStream();
            OutputStream out = hacia.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // closed on either side
        } finally {
            try {
                hacia.shutdownOutput();
            } catch (IOException | RuntimeException ignored) {
                // already closed
            }
        }
    }

    private void cerrar(Socket s) {
        abiertos.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    void parar() {
        parado = true;
        try {
            servidor.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket s : abiertos) {
            try {
                s.close();
            } catch (IOException | RuntimeException ignored) {
                // already closed
            }
        }
        abiertos.clear();
    }
}
