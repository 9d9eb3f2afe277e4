/*
 * Stand-in for the network camera (a device), for running and testing the app. It is not the real
 * device: it answers only the requests that camera01, camera02 and camera03 send, in the byte layout
 * their parsers expect, and draws every picture from its own pan/tilt/zoom state.
 *
 * Run: java stubs/standin/StandInCamera.java <port> [user:password] [fixed]
 *
 * One server on 127.0.0.1 answers all three camera types, which share one pan/tilt/zoom state:
 *   type 1: /Get?Func=Model|Pan|Tilt, /Top/image/pad.gif, /SnapshotJPEG, /nphMotionJpeg, /nphControlCamera
 *   type 2: /axis-cgi/com/ptz.cgi, /view/viewer_index.shtml, /axis-cgi/jpg/image.cgi, /axis-cgi/mjpg/video.cgi
 *   type 3: /cgi-bin/camera, /cgi-bin/mjpeg, /cgi-bin/camctrl, and the type 1 /Get?Func=Pan|Tilt queries
 *
 * State: pan and tilt in hundredths of a degree, pan -17500..17500 (positive turns left, as the app
 * draws PanRP at the left edge of its marker), tilt -4500..4500 (positive looks up); zoom is a step
 * from 0 (widest) to 10. A "fixed" camera reports no pan/tilt/zoom and ignores control requests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

public final class StandInCamera {

    private static final int PAN_MIN = -17500;
    private static final int PAN_MAX = 17500;
    private static final int TILT_MIN = -4500;
    private static final int TILT_MAX = 4500;
    private static final int ZOOM_MAX = 10;
    private static final int FRAME_MILLIS = 100;
    private static final byte[] SPACES = " ".repeat(65000).getBytes(StandardCharsets.US_ASCII);

    static {
        System.setProperty("java.awt.headless", "true");
        ImageIO.setUseCache(false);
    }

    private final int requestedPort;
    private final String expectedAuthorization;
    private final boolean fixed;
    private final AtomicInteger frameCounter = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean running;
    private int pan;
    private int tilt;
    private int zoom;

    public StandInCamera(int port, String userColonPassword, boolean fixed) {
        boolean open = userColonPassword == null || userColonPassword.isEmpty();
        if (!open && userColonPassword.indexOf(':') < 0) {
            throw new IllegalArgumentException("credentials must be user:password");
        }
        this.requestedPort = port;
        this.expectedAuthorization = open ? null
                : "Basic " + Base64.getEncoder().encodeToString(userColonPassword.getBytes(StandardCharsets.UTF_8));
        this.fixed = fixed;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        running = true;
        server.start();
    }

    public synchronized void stop() {
        running = false;
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public synchronized int getPan() {
        return pan;
    }

    public synchronized int getTilt() {
        return tilt;
    }

    public synchronized int getZoom() {
        return zoom;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: java stubs/standin/StandInCamera.java <port> [user:password] [fixed]");
            System.exit(2);
        }
        boolean fixed = args.length > 1 && args[args.length - 1].equals("fixed");
        String credentials = args.length > (fixed ? 2 : 1) ? args[1] : null;
        StandInCamera camera = new StandInCamera(Integer.parseInt(args[0]), credentials, fixed);
        camera.start();
        System.out.println("stand-in camera on http://127.0.0.1:" + camera.getPort() + (fixed ? " (fixed)" : ""));
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (expectedAuthorization != null && !expectedAuthorization.equals(authorization)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
                text(exchange, 401, "Unauthorized");
                return;
            }
            try {
                route(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException e) {
                text(exchange, 400, "Bad Request");
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/Get" -> get(exchange, q.getOrDefault("Func", ""));
            case "/Top/image/pad.gif" -> reply(exchange, 200, "image/gif", gif());
            case "/SnapshotJPEG" -> reply(exchange, 200, "image/jpeg", frame(size(q.get("Resolution"))));
            case "/nphMotionJpeg" -> stream(exchange, size(q.get("Resolution")), false,
                    n -> "--myboundary\r\nContent-length: " + n + "\r\nContent-type: image/jpeg\r\n\r\n");
            case "/nphControlCamera" -> controlType1(exchange, q);
            case "/axis-cgi/com/ptz.cgi" -> controlType2(exchange, q);
            case "/view/viewer_index.shtml" -> reply(exchange, 200, "text/html", ascii("<html>\r\n<head><title>camera"
                    + "</title></head>\r\n<body><img src=\"/axis-cgi/mjpg/video.cgi\"></body>\r\n</html>\r\n"));
            case "/axis-cgi/jpg/image.cgi" -> reply(exchange, 200, "image/jpeg", frame(size(q.get("resolution"))));
            case "/axis-cgi/mjpg/video.cgi" -> stream(exchange, size(q.get("resolution")), false,
                    n -> "--myboundary\r\nContent-Type: image/jpeg\r\nContent-Length: " + n + "\r\n\r\n");
            case "/cgi-bin/camera" -> {
                int width = Integer.parseInt(q.getOrDefault("resolution", "320"));
                reply(exchange, 200, "image/jpeg", frame(size(width + "x" + width * 3 / 4)));
            }
            case "/cgi-bin/mjpeg" -> stream(exchange, size(q.get("resolution")), true,
                    n -> "--myboundary\r\nContent-length: " + n + "\r\n\r\n");
            case "/cgi-bin/camctrl" -> controlType3(exchange, q);
            default -> text(exchange, 404, "Not Found");
        }
    }

    private void get(HttpExchange exchange, String func) throws IOException {
        switch (func) {
            case "Model" -> text(exchange, 200, "Function:" + (fixed ? "00" : "1f"));
            case "Pan" -> text(exchange, 200, "PanRM:" + PAN_MIN + "\r\nPanRP:" + PAN_MAX + "\r\nPanHome:0\r\nDeg:" + getPan());
            case "Tilt" -> text(exchange, 200, "TiltRM:" + TILT_MIN + "\r\nTiltRP:" + TILT_MAX + "\r\nTiltHome:0\r\nDeg:" + getTilt());
            default -> text(exchange, 404, "Not Found");
        }
    }

    /** /nphControlCamera?Direction=HomePosition|ZoomTele|ZoomWide|Direct&NewPosition.x=..&NewPosition.y=.. */
    private void controlType1(HttpExchange exchange, Map<String, String> q) throws IOException {
        switch (q.getOrDefault("Direction", "")) {
            case "HomePosition" -> home();
            case "ZoomTele" -> zoomBy(1);
            case "ZoomWide" -> zoomBy(-1);
            case "Direct" -> aim(Double.parseDouble(q.get("NewPosition.x")), Double.parseDouble(q.get("NewPosition.y")),
                    Integer.parseInt(q.getOrDefault("Width", "320")), Integer.parseInt(q.getOrDefault("Height", "240")));
            default -> throw new IllegalArgumentException("Direction");
        }
        text(exchange, 200, "OK");
    }

    /** /axis-cgi/com/ptz.cgi?info=1 | move=home | rzoom=n | center=x,y&imagewidth=W&imageheight=H */
    private void controlType2(HttpExchange exchange, Map<String, String> q) throws IOException {
        if (fixed) {
            text(exchange, 404, "Not Found");
            return;
        }
        if (q.containsKey("info")) {
            text(exchange, 200, "pan=[abspos]\r\ntilt=[abspos]\r\nzoom=[n]\r\nrzoom=[n]\r\ncenter=[x],[y]\r\nmove=home");
            return;
        }
        if ("home".equals(q.get("move"))) {
            home();
        } else if (q.containsKey("rzoom")) {
            zoomBy(Integer.signum(Integer.parseInt(q.get("rzoom"))));
        } else if (q.containsKey("center")) {
            String[] xy = q.get("center").split(",");
            aim(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]),
                    Integer.parseInt(q.getOrDefault("imagewidth", "320")), Integer.parseInt(q.getOrDefault("imageheight", "240")));
        } else {
            throw new IllegalArgumentException("ptz command");
        }
        text(exchange, 200, "OK");
    }

    /** /cgi-bin/camctrl?preset=0 | times=up|down | center_x=..&center_y=..&resolution=W (grid W x W*3/4) */
    private void controlType3(HttpExchange exchange, Map<String, String> q) throws IOException {
        if ("0".equals(q.get("preset"))) {
            home();
        } else if (q.containsKey("times")) {
            zoomBy(switch (q.get("times")) {
                case "up" -> 1;
                case "down" -> -1;
                default -> throw new IllegalArgumentException("times");
            });
        } else if (q.containsKey("center_x")) {
            int grid = Integer.parseInt(q.getOrDefault("resolution", "640"));
            aim(Double.parseDouble(q.get("center_x")), Double.parseDouble(q.get("center_y")), grid, grid * 3 / 4);
        } else {
            throw new IllegalArgumentException("camctrl command");
        }
        text(exchange, 200, "OK");
    }

    /**
     * Sends a frame about every 100 ms until the client goes away; header gives a part header for a length.
     * With padded (type 3), the first two frames are padded (see pad) and the later ones go at their own
     * length, and no CRLF follows a frame: camera03 reads each later part's header at the length of the
     * first, also on a new connection after a break, so the parts follow each other as the first one starts.
     */
    private void stream(HttpExchange exchange, int[] size, boolean padded, IntFunction<String> header)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=myboundary");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int sent = 0; running; sent++) {
                byte[] jpeg = frame(size);
                if (padded && sent < 2) {
                    jpeg = pad(jpeg, size[0], size[1]);
                }
                out.write(ascii(header.apply(jpeg.length)));
                out.write(jpeg);
                if (!padded) {
                    out.write(ascii("\r\n"));
                }
                out.flush();
                Thread.sleep(FRAME_MILLIS);
            }
        } catch (IOException e) {
            // the client closed the stream
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- state ----

    private synchronized void home() {
        if (!fixed) {
            pan = 0;
            tilt = 0;
            zoom = 0;
        }
    }

    private synchronized void zoomBy(int steps) {
        if (!fixed) {
            zoom = clamp(zoom + steps, 0, ZOOM_MAX);
        }
    }

    /** Turns so that point x,y of a gridWidth x gridHeight picture comes to the centre. */
    private synchronized void aim(double x, double y, int gridWidth, int gridHeight) {
        if (gridWidth <= 0 || gridHeight <= 0) {
            throw new IllegalArgumentException("grid");
        }
        if (!fixed) {
            int across = fieldOfView(zoom);
            pan = clamp(pan - (int) Math.round((x - gridWidth / 2.0) * across / gridWidth), PAN_MIN, PAN_MAX);
            tilt = clamp(tilt - (int) Math.round((y - gridHeight / 2.0) * (across * 3 / 4) / gridHeight), TILT_MIN, TILT_MAX);
        }
    }

    /** Horizontal field of view in hundredths of a degree: 60 degrees at zoom 0, 60/(zoom+1) beyond. */
    private static int fieldOfView(int zoomStep) {
        return 6000 / (zoomStep + 1);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // ---- pictures ----

    /** The view at the current pan/tilt/zoom: a 10-degree grid, a disc at home, the frame count in bits and a bar. */
    private byte[] frame(int[] size) throws IOException {
        int width = size[0];
        int height = size[1];
        int p;
        int t;
        int across;
        synchronized (this) {
            p = pan;
            t = tilt;
            across = fieldOfView(zoom);
        }
        int count = frameCounter.incrementAndGet();
        int down = across * 3 / 4;
        double sx = (double) width / across;
        double sy = (double) height / down;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(25, 50, 80));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(110, 150, 190));
        for (int a = Math.floorDiv(p - across, 1000) * 1000; a <= p + across; a += 1000) {
            int x = (int) Math.round(width / 2.0 - (a - p) * sx);
            g.drawLine(x, 0, x, height);
        }
        for (int b = Math.floorDiv(t - down, 1000) * 1000; b <= t + down; b += 1000) {
            int y = (int) Math.round(height / 2.0 - (b - t) * sy);
            g.drawLine(0, y, width, y);
        }
        int rx = (int) Math.round(500 * sx);
        int ry = (int) Math.round(500 * sy);
        g.setColor(new Color(240, 150, 40));
        g.fillOval((int) Math.round(width / 2.0 + p * sx) - rx, (int) Math.round(height / 2.0 + t * sy) - ry, 2 * rx, 2 * ry);
        int cell = Math.max(2, width / 40);
        for (int bit = 0; bit < 16; bit++) {
            g.setColor((count >> (15 - bit) & 1) != 0 ? Color.WHITE : Color.DARK_GRAY);
            g.fillRect(2 + bit * (cell + 1), 2, cell, cell);
        }
        g.setColor(new Color(60, 220, 90));
        g.fillRect(count * 8 % width, height - cell - 2, Math.max(4, width / 10), cell);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * Type 3 frames: camera03 reads the second frame with the header length of the first, so the first
     * two Content-lengths of a stream must have the same number of digits; later frames vary in length
     * and digit count, as a real camera's do. No frame of width x height can exceed width * height + 4096
     * bytes (8 bits a pixel plus the tables); each of the first two is padded, with COM segments after
     * the JFIF header, up to 10^(d - 1) bytes, d being the digit count of that limit.
     */
    private static byte[] pad(byte[] jpeg, int width, int height) throws IOException {
        long limit = (long) width * height + 4096;
        if (jpeg.length > limit) {
            throw new IOException("frame larger than its limit");
        }
        int need = (int) Math.pow(10, Long.toString(limit).length() - 1) - jpeg.length;
        if (need <= 0) {
            return jpeg;
        }
        need = Math.max(need, 4);
        int at = 2;
        if ((jpeg[2] & 0xFF) == 0xFF && (jpeg[3] & 0xFF) == 0xE0) {
            at += 2 + ((jpeg[4] & 0xFF) << 8 | (jpeg[5] & 0xFF));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + need);
        out.write(jpeg, 0, at);
        while (need > 0) {
            int segment = Math.min(need, 65000);
            if (need - segment > 0 && need - segment < 4) {
                segment -= 4;
            }
            out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) ((segment - 2) >> 8), (byte) (segment - 2)});
            out.write(SPACES, 0, segment - 4);
            need -= segment;
        }
        out.write(jpeg, at, jpeg.length - at);
        return out.toByteArray();
    }

    private static byte[] gif() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_INDEXED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    /** "WxH" as {W, H}; missing means 320x240. */
    private static int[] size(String resolution) {
        String[] parts = (resolution == null ? "320x240" : resolution).toLowerCase().split("x");
        int width = Integer.parseInt(parts[0]);
        int height = parts.length == 2 ? Integer.parseInt(parts[1]) : 0;
        if (width < 8 || width > 2048 || height < 8 || height > 2048) {
            throw new IllegalArgumentException("resolution");
        }
        return new int[] {width, height};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** A plain text reply; each line, the last included, ends with CRLF. */
    private static void text(HttpExchange exchange, int status, String lines) throws IOException {
        reply(exchange, status, "text/plain", ascii(lines + "\r\n"));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
