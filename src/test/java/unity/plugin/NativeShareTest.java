/*
 * Robolectric tests that drive NativeShare against a real Activity, then check the chooser intent
 * it started and the send intent inside it. Each file test writes three known bytes into the files
 * dir, shares that path, and expects a copy in a cache subfolder exposed as a content URI. Call
 * shared() only once per share, since reading the started intent removes it.
 */
package unity.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

// Plays Unity's part: calls NativeShare with an Activity and reads the intent that it started.
@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final byte[] bytes = {1, 2, 3};

    // FileProvider keeps each authority's roots for good, but every test gets a new cache dir.
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The map is static, so it is read with get(null); the lookup is by private field name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Intent shared(String title, String type) {
        // This takes the oldest started intent off the queue, so a second call would not see it
        // again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real share intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send;
    }

    private String file(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    private void assertStreams(Intent send, String name) throws Exception {
        // For "a.png" the copy is expected at cacheDir/native-sharing-data/a.png with the same
        // three bytes.
        File copy = new File(activity.getCacheDir(), "native-sharing-data/" + name);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // The same URI must appear both as EXTRA_STREAM and as the first ClipData item.
        Uri uri = Uri.parse("content://unity.plugin.fileprovider/native-sharing-data/" + name);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        // Masking checks only the read grant, so other flags may be set freely.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION,
                send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void sharesText() {
        // A null title is expected to become "" on the chooser, and a null subject leaves out
        // EXTRA_SUBJECT entirely.
        NativeShare.shareText(null, "hello", null, activity);
        Intent send = shared("", "text/plain");
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharesImage() throws Exception {
        NativeShare.shareImage("s", "t", "Share", file("a.png"), activity);
        assertStreams(shared("Share", "image/*"), "a.png");
    }

    @Test
    public void sharesFileWithItsType() throws Exception {
        NativeShare.shareContent("s", "t", "Share", "application/pdf", file("b.pdf"), activity);
        assertStreams(shared("Share", "application/pdf"), "b.pdf");
    }

    @Test
    public void missingFileFallsBackToText() {
        // A path that does not exist is expected to produce a plain text share with no stream
        // attached.
        NativeShare.shareImage("s", "t", "Share", "/no/such.png", activity);
        assertFalse(shared("Share", "text/plain").hasExtra(Intent.EXTRA_STREAM));
    }
}
