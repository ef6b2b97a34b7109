/*
 * Robolectric test that a failed photo upload leaves the grid open with its photo still selected,
 * and that a second tap on upload succeeds once the server listens on port 80. The nested Gallery
 * provider is registered under MediaStore.AUTHORITY and answers every image query with one row
 * whose path the test sets in its static photo field.
 */
package com.ctrip.pms.aphone.ui.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The upload goes to a fixed host, which src/test/hosts maps to 127.0.0.1; port 80 answers only once the server listens there. */
@RunWith(RobolectricTestRunner.class)
public class WechatPhotoGridActivityTest extends AppTest {

    /** The device's image list, with one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider instance.
         */
        static String photo;

        public boolean onCreate() {
            return true;
        }

        /**
         * Uri, projection, selection and sort order are all ignored; every query yields one row
         * with only the DATA column, holding photo.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void failedUploadKeepsTheChosenPhotoForAnotherTry() throws Exception {
        // A real three-byte file is written so the path in the gallery row points to an existing
        // file.
        File photo = File.createTempFile("room", ".jpg");
        photo.deleteOnExit();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Gallery.photo = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        login();
        final WechatPhotoGridActivity grid = Robolectric.buildActivity(WechatPhotoGridActivity.class).setup().get();
        // The first cell is built through the adapter and its checkbox ticked, which selects the
        // only photo the gallery holds.
        GridView photos = (GridView) grid.findViewById(R.id.wechat_photo_grid);
        ((CheckBox) photos.getAdapter().getView(0, null, photos).findViewById(R.id.wechat_photo_item_cb)).setChecked(true);

        grid.findViewById(R.id.upload).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("图片上传失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
        // The selection is not re-ticked after this, so the second upload passing shows the
        // checked photo survived the failure.
        assertFalse(grid.isFinishing());

        server.listenAlso(80);
        grid.findViewById(R.id.upload).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.isFinishing();
            }
        });
        // Exactly one upload is stored, so the failed first attempt left nothing on the server.
        assertEquals(1, server.store.wechatUploads.size());
    }
}
