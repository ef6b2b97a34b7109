/*
 * A plain JUnit test, run without Robolectric, that CompressFile.unzip writes a zip's file entry
 * below a destination folder with its path kept and its content unchanged.
 */
package com.nornetec.android.srm.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesEntriesUnderDestination() throws Exception {
        File zip = tmp.newFile("hy.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry comes before the file entry, so unzip meets both kinds of entry and
        // must still write the file beneath the directory.
        out.putNextEntry(new ZipEntry("srm_hy/"));
        out.putNextEntry(new ZipEntry("srm_hy/html/home.html"));
        out.write("<html>home</html>".getBytes("UTF-8"));
        out.close();
        File dest = tmp.newFolder("srm");

        // The destination string ends with a slash, and the file is then looked up at
        // dest/srm_hy/html/home.html.
        CompressFile.unzip(zip.getPath(), dest.getPath() + "/");

        File home = new File(dest, "srm_hy/html/home.html");
        assertEquals("<html>home</html>", new String(Files.readAllBytes(home.toPath()), "UTF-8"));
    }
}
