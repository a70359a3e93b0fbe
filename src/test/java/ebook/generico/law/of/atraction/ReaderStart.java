/*
 * Opens maincontent on the chapter given by the chapter system property, "0" when unset, and
 * prints the title and the HTML the WebView last received, so one chapter's output can be read
 * without asserting anything.
 */
package ebook.generico.law.of.atraction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the reading screen under Robolectric, as the book's index opens it:
 * mvn -q test -Dtest=ReaderStart -Dchapter=3
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart {

	@Test
	public void abreCapitulo() {
		// Running AsyncTask work inline makes the chapter finish loading inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The chapter number travels as a String in the "date" extra, as in maincontentTest.abre.
		Intent intent = new Intent().putExtra("date", System.getProperty("chapter", "0"));
		maincontent m = Robolectric.buildActivity(maincontent.class, intent).setup().get();
		// Two seconds of looper time let delayed posts run before the output is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		WebView webView = (WebView) m.findViewById(R.id.WebView01);
		System.out.println(m.getTitle());
		System.out.println(shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}
}
