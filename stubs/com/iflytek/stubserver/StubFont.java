/*
 * Stands in for the font the app's server offers for video subtitles ({base}files/simhei.ttf,
 * fetched by TtfDownloader). The server serves a TrueType font of the machine (DejaVu, which
 * Debian's ffmpeg brings along through fontconfig) under that name; without one it serves nothing
 * and the download fails as it would on a server without the file.
 */
package com.iflytek.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class StubFont {

    static final String NAME = "simhei.ttf";

    private static final String[] CANDIDATES = {
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
            "/usr/share/fonts/truetype/freefont/FreeSans.ttf",
            "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf",
    };

    /** Copies the first font found into filesDir as simhei.ttf. */
    static void install(File filesDir) {
        for (String path : CANDIDATES) {
            File font = new File(path);
            if (font.isFile()) {
                try {
                    Files.copy(font.toPath(), new File(filesDir, NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
