// Part of the stand-in for the game's servers (see ToyStubServer): the customer-service upload.
package com.callalin.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CS file upload (/Common/FileUploadPost, NPNCSDialog): a multipart form whose part "saveFile"
 * is the file. Its name and size are kept in the state (csUploads, ID = position from 1) and
 * answered as {"File":{"ID","Size","Name"}}; a body without that part is refused with 400.
 */
public class BoardRoutes implements ToyRoutes {

    private static final String FILE_PART = "name=\"saveFile\"; filename=\"";

    /** A received file. */
    public static class Upload {
        public int id;
        public String name;
        public int size;
    }

    @Override
    public void register(RouteTable table) {
        table.plain("POST", "/Common/FileUploadPost", call -> {
            String contentType = call.header("Content-Type");
            int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            int part = body.indexOf(FILE_PART);
            int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
            int end = start < 0 || boundaryAt < 0 ? -1 : body.indexOf("\r\n--" + contentType.substring(boundaryAt + 9), start);
            if (end < 0) {
                return Reply.status(400, Collections.singletonMap("error", "No saveFile part in the form."));
            }
            Upload upload = new Upload();
            int nameStart = part + FILE_PART.length();
            upload.name = body.substring(nameStart, body.indexOf('"', nameStart));
            upload.size = end - start - 4;
            synchronized (call.state.csUploads) {
                call.state.csUploads.add(upload);
                upload.id = call.state.csUploads.size();
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("ID", upload.id);
            file.put("Size", upload.size);
            file.put("Name", upload.name);
            return Reply.json(Collections.singletonMap("File", file));
        });
    }
}
