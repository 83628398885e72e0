/*
 * Stand-in for the newspaper's content server, which cannot be had here. A small HTTP server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1, over the data folder stubs/server-data
 * (config.json, publications.json, editions/*.json, images/). It serves the reader config, a
 * publication's editions (all, those of the month of a dd/MM/yy date, those of a year), each
 * edition's feed with its pages, sections and popover list, popup articles, placeholder page images
 * and thumbnails, search over the pages' texts (one edition or a whole publication), an edition's
 * zip built from its files, zones (the publications of a date) and an ETag for every answer, HEAD
 * included. Every answer is computed from the data, in the JSON the reader's content parsers read.
 */
package com.sollario.contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    private static final int[] PAGE_COLOURS = {0x1565C0, 0x2E7D32, 0xC62828, 0x6A1B9A, 0xEF6C00, 0x00838F};

    private final HttpServer mServer;
    private final File mDataDir;
    private final String mBaseUrl;
    private final List<JsonObject> mPublications = new ArrayList<>();
    private final List<JsonObject> mEditions = new ArrayList<>();

    private ContentServer(final int port, final File dataDir) throws IOException {
        mDataDir = dataDir;
        for (JsonElement publication : JsonParser.parseString(read("publications.json")).getAsJsonArray()) {
            mPublications.add(publication.getAsJsonObject());
        }
        final File[] editionFiles = new File(dataDir, "editions").listFiles((dir, name) -> name.endsWith(".json"));
        if (editionFiles != null) {
            for (File file : editionFiles) {
                mEditions.add(JsonParser.parseString(read("editions/" + file.getName())).getAsJsonObject());
            }
        }
        // newest first, as a publication's editions and search results are delivered
        mEditions.sort(Comparator.comparing((JsonObject edition) -> edition.get("lastModified").getAsLong()).reversed());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) over the data folder (system property contentserver.data, default stubs/server-data). */
    public static ContentServer start(final int port) throws IOException {
        return new ContentServer(port, new File(System.getProperty("contentserver.data", "stubs/server-data")));
    }

    public String getUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String read(final String path) throws IOException {
        return new String(Files.readAllBytes(new File(mDataDir, path).toPath()), StandardCharsets.UTF_8);
    }

    // ---- HTTP ----

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(final int status, final String type, final byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Answer json(final JsonElement json) {
        return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer notFound() {
        return new Answer(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(final HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            final String[] path = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            answer = route(path, query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.status == 200) {
            exchange.getResponseHeaders().set("ETag", "\"" + etag(answer.body) + "\"");
        }
        final boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(final String rawQuery) throws IOException {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String etag(final byte[] body) throws IOException {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private Answer route(final String[] path, final Map<String, String> query) throws Exception {
        switch (path[0]) {
            case "config":
                return json(JsonParser.parseString(read("config.json").replace("{baseUrl}", mBaseUrl)));
            case "images":
                final File image = new File(new File(mDataDir, "images"), path[path.length - 1]);
                return image.isFile() ? new Answer(200, "image/png", Files.readAllBytes(image.toPath())) : notFound();
            case "pub":
                return path.length == 3 && publication(path[1]) != null ? json(editionsOf(path[1], query)) : notFound();
            case "edition":
                return path.length == 2 && edition(path[1]) != null ? json(editionFeed(edition(path[1]))) : notFound();
            case "popovers":
                return path.length == 2 && edition(path[1]) != null ? json(popovers(edition(path[1]))) : notFound();
            case "article":
                final JsonObject article = path.length == 2 ? article(path[1]) : null;
                return article != null ? json(articleContent(article)) : notFound();
            case "page":
                final String pageId = path.length == 2 ? path[1].replaceAll("\\.jpg$", "") : "";
                final int cut = pageId.lastIndexOf("_p");
                return cut > 0 ? pageImage(pageId.substring(0, cut), pageId.substring(cut + 2), 800) : notFound();
            case "thumb":
                return path.length == 3 ? pageImage(path[1], path[2], query.containsKey("h") ? Integer.parseInt(query.get("h")) : 160) : notFound();
            case "search":
                return json(search(query.get("q"), query.get("edition"), query.get("pub")));
            case "zip":
                return path.length == 2 && edition(path[1]) != null
                        ? new Answer(200, "application/zip", zip(edition(path[1]))) : notFound();
            case "zones":
                return path.length == 2 && query.containsKey("date") ? json(zones(path[1], query.get("date"))) : notFound();
            default:
                return notFound();
        }
    }

    // ---- data ----

    private JsonObject publication(final String id) {
        for (JsonObject publication : mPublications) {
            if (publication.get("id").getAsString().equals(id)) {
                return publication;
            }
        }
        return null;
    }

    private JsonObject edition(final String id) {
        for (JsonObject edition : mEditions) {
            if (edition.get("id").getAsString().equals(id)) {
                return edition;
            }
        }
        return null;
    }

    private JsonObject article(final String id) {
        for (JsonObject edition : mEditions) {
            for (JsonElement article : edition.getAsJsonArray("articles")) {
                if (article.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return article.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Calendar date(final String text, final String pattern) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(text));
        return calendar;
    }

    private static Calendar editionDate(final JsonObject edition) throws ParseException {
        return date(edition.get("date").getAsString(), "dd/MM/yyyy");
    }

    private String editionName(final JsonObject edition) {
        return publication(edition.get("publicationId").getAsString()).get("name").getAsString() + " " + edition.get("date").getAsString();
    }

    /** The publication with its editions: all, those of a `month` (dd/MM/yy) or of a `year`. */
    private JsonObject editionsOf(final String pubId, final Map<String, String> query) throws ParseException {
        final Calendar month = query.containsKey("month") ? date(query.get("month"), "dd/MM/yy") : null;
        final List<JsonObject> editions = new ArrayList<>();
        for (JsonObject edition : mEditions) {
            if (!edition.get("publicationId").getAsString().equals(pubId)) {
                continue;
            }
            final Calendar date = editionDate(edition);
            if (month != null && (date.get(Calendar.YEAR) != month.get(Calendar.YEAR) || date.get(Calendar.MONTH) != month.get(Calendar.MONTH))) {
                continue;
            }
            if (query.containsKey("year") && date.get(Calendar.YEAR) != Integer.parseInt(query.get("year"))) {
                continue;
            }
            editions.add(edition);
        }
        final JsonObject answer = new JsonObject();
        answer.addProperty("id", pubId);
        answer.addProperty("name", publication(pubId).get("name").getAsString());
        final JsonArray list = new JsonArray();
        for (JsonObject edition : editions) {
            list.add(editionSummary(edition));
        }
        answer.add("editions", list);
        return answer;
    }

    private JsonObject editionSummary(final JsonObject edition) {
        final String id = edition.get("id").getAsString();
        final JsonObject summary = new JsonObject();
        summary.addProperty("id", id);
        summary.addProperty("name", editionName(edition));
        summary.addProperty("date", edition.get("date").getAsString());
        summary.addProperty("publicationId", edition.get("publicationId").getAsString());
        summary.addProperty("publicationName", publication(edition.get("publicationId").getAsString()).get("name").getAsString());
        summary.addProperty("pageCount", edition.getAsJsonArray("pages").size());
        summary.addProperty("zipUrl", mBaseUrl + "/zip/" + id);
        summary.add("lastModified", edition.get("lastModified"));
        return summary;
    }

    private JsonObject editionFeed(final JsonObject edition) {
        final String id = edition.get("id").getAsString();
        final JsonObject feed = editionSummary(edition);
        final SimpleDateFormat modified = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        modified.setTimeZone(TimeZone.getTimeZone("UTC"));
        feed.addProperty("lastModified", modified.format(edition.get("lastModified").getAsLong()));
        feed.addProperty("popoverListUrl", mBaseUrl + "/popovers/" + id);
        feed.add("sections", edition.get("sections"));
        final JsonArray pages = new JsonArray();
        for (JsonElement element : edition.getAsJsonArray("pages")) {
            final JsonObject source = element.getAsJsonObject();
            final int pageNum = source.get("pageNum").getAsInt();
            final JsonObject page = new JsonObject();
            page.addProperty("id", id + "_p" + pageNum);
            page.addProperty("pageNum", pageNum);
            page.addProperty("name", Integer.toString(pageNum));
            page.addProperty("displayName", source.get("displayName").getAsString());
            page.addProperty("iosPid", id + "_p" + pageNum);
            page.addProperty("url", mBaseUrl + "/page/" + id + "_p" + pageNum + ".jpg");
            page.addProperty("thumbnailUrl", mBaseUrl + "/thumb/" + id + "/" + pageNum);
            page.addProperty("encrypted", false);
            pages.add(page);
        }
        feed.add("pages", pages);
        return feed;
    }

    private JsonObject popovers(final JsonObject edition) {
        final JsonArray popovers = new JsonArray();
        int index = 0;
        for (JsonElement element : edition.getAsJsonArray("articles")) {
            final JsonObject article = element.getAsJsonObject();
            final int parentPage = article.get("pageNum").getAsInt();
            final JsonObject popover = new JsonObject();
            popover.addProperty("id", article.get("id").getAsString());
            popover.addProperty("pageNum", ++index);
            popover.addProperty("parentPage", parentPage);
            popover.addProperty("name", article.get("title").getAsString());
            popover.addProperty("displayName", displayNameOf(edition, parentPage));
            popover.addProperty("url", mBaseUrl + "/article/" + article.get("id").getAsString());
            popovers.add(popover);
        }
        final JsonObject answer = new JsonObject();
        answer.add("popovers", popovers);
        return answer;
    }

    private static String displayNameOf(final JsonObject edition, final int pageNum) {
        for (JsonElement page : edition.getAsJsonArray("pages")) {
            if (page.getAsJsonObject().get("pageNum").getAsInt() == pageNum) {
                return page.getAsJsonObject().get("displayName").getAsString();
            }
        }
        return Integer.toString(pageNum);
    }

    private static JsonObject articleContent(final JsonObject article) {
        final JsonObject content = new JsonObject();
        content.addProperty("id", article.get("id").getAsString());
        content.addProperty("title", article.get("title").getAsString());
        content.addProperty("body", article.get("body").getAsString());
        return content;
    }

    /** Pages whose text holds the word (any case), in one edition or in every edition of a publication, newest edition first. */
    private JsonObject search(final String word, final String editionId, final String pubId) {
        final JsonArray results = new JsonArray();
        final String needle = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        // An edition id given as the publication (the search screen does so) stands for its publication.
        final String pub = edition(pubId) != null ? edition(pubId).get("publicationId").getAsString() : pubId;
        for (JsonObject edition : mEditions) {
            final boolean inScope = editionId != null ? edition.get("id").getAsString().equals(editionId)
                    : edition.get("publicationId").getAsString().equals(pub);
            if (!inScope || needle.isEmpty()) {
                continue;
            }
            for (JsonElement element : edition.getAsJsonArray("pages")) {
                final String text = element.getAsJsonObject().get("text").getAsString();
                final int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                if (at >= 0) {
                    final JsonObject result = new JsonObject();
                    result.addProperty("id", edition.get("id").getAsString());
                    result.addProperty("pageNum", element.getAsJsonObject().get("pageNum").getAsInt());
                    result.addProperty("displayName", editionName(edition));
                    result.addProperty("text", text.substring(0, at) + "<b>" + text.substring(at, at + needle.length()) + "</b>" + text.substring(at + needle.length()));
                    results.add(result);
                }
            }
        }
        final JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /** The publication and its zones that have editions on the date (dd/MM/yyyy), each with those editions. */
    private JsonArray zones(final String pubId, final String day) throws ParseException {
        final String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date(day, "dd/MM/yyyy").getTime());
        final JsonArray zones = new JsonArray();
        for (JsonObject publication : mPublications) {
            final String id = publication.get("id").getAsString();
            if (!id.equals(pubId) && !(publication.has("zoneOf") && publication.get("zoneOf").getAsString().equals(pubId))) {
                continue;
            }
            final JsonArray editions = new JsonArray();
            for (JsonObject edition : mEditions) {
                if (edition.get("publicationId").getAsString().equals(id) && edition.get("date").getAsString().equals(date)) {
                    editions.add(editionSummary(edition));
                }
            }
            if (editions.size() > 0) {
                final JsonObject zone = new JsonObject();
                zone.addProperty("id", id);
                zone.addProperty("name", publication.get("name").getAsString());
                zone.add("editions", editions);
                zones.add(zone);
            }
        }
        return zones;
    }

    /** The edition's files: its feed, its popover list, its articles and its page images. */
    private byte[] zip(final JsonObject edition) throws Exception {
        final String id = edition.get("id").getAsString();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            final Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("edition.json", editionFeed(edition).toString().getBytes(StandardCharsets.UTF_8));
            files.put("popovers.json", popovers(edition).toString().getBytes(StandardCharsets.UTF_8));
            for (JsonElement article : edition.getAsJsonArray("articles")) {
                files.put("articles/" + article.getAsJsonObject().get("id").getAsString() + ".json",
                        articleContent(article.getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8));
            }
            for (JsonElement page : edition.getAsJsonArray("pages")) {
                final String pageNum = page.getAsJsonObject().get("pageNum").getAsString();
                files.put("pages/" + id + "_p" + pageNum + ".png", pageImage(id, pageNum, 800).body);
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- placeholder images ----

    /** A page of the edition as a plain PNG in the page's own colour, `height` pixels high (3:4). */
    private Answer pageImage(final String editionId, final String pageNum, final int height) {
        final JsonObject edition = edition(editionId);
        if (edition == null || !pageNum.matches("\\d+") || Integer.parseInt(pageNum) < 1
                || Integer.parseInt(pageNum) > edition.getAsJsonArray("pages").size()) {
            return notFound();
        }
        final int h = Math.max(8, Math.min(height, 1200));
        return new Answer(200, "image/png", png(h * 3 / 4, h, PAGE_COLOURS[(Integer.parseInt(pageNum) - 1) % PAGE_COLOURS.length]));
    }

    private static byte[] png(final int width, final int height, final int rgb) {
        final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        final Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        png.write(0x0D);
        png.write(0x0A);
        png.write(0x1A);
        png.write(0x0A);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(final ByteArrayOutputStream out, final String type, final byte[] data) {
        final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        final CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
