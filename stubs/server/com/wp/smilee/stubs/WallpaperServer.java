/*
 * Stand-in for the wallpaper web API server. POST api/wallpapers with the form field menu_id
 * lists the images under FOLDER/category_list/logo/<id>/<photo> as
 * {"status":"success","data":[{"name","id","photo"},...]}; without menu_id the status is "error"
 * and data is empty. GET category_list/logo/<id>/<photo> returns that image, 404 when absent.
 *
 * Run alone: java stubs/server/com/wp/smilee/stubs/WallpaperServer.java PORT FOLDER
 */
package com.wp.smilee.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WallpaperServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Wallpaper server on port " + args[0]);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/wallpapers")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean hasMenu = Arrays.stream(form.split("&"))
                    .anyMatch(field -> URLDecoder.decode(field.split("=")[0], StandardCharsets.UTF_8).equals("menu_id"));
            String json = "{\"status\":\"" + (hasMenu ? "success" : "error") + "\",\"data\":["
                    + (hasMenu ? list(root) : "") + "]}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (path.startsWith("/category_list/logo/") && file.startsWith(root) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The images as JSON objects, ordered by id and then photo name.
     */
    private static String list(Path root) throws IOException {
        Path logo = root.resolve("category_list/logo");
        try (Stream<Path> files = Files.walk(logo, 2)) {
            return files.filter(f -> Files.isRegularFile(f) && f.getNameCount() - logo.getNameCount() == 2)
                    .sorted()
                    .map(f -> {
                        String photo = f.getFileName().toString();
                        String name = photo.contains(".") ? photo.substring(0, photo.lastIndexOf('.')) : photo;
                        return "{\"name\":" + quote(name) + ",\"id\":" + quote(f.getParent().getFileName().toString())
                                + ",\"photo\":" + quote(photo) + "}";
                    })
                    .collect(Collectors.joining(","));
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
