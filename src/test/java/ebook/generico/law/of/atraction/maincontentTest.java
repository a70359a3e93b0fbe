/*
 * Drives the maincontent reading screen through Robolectric and checks what it renders and saves.
 * This covers chapter HTML built from stored colours and a size multiplier, per-chapter scroll
 * positions under xCap and yCap keys, navigation and zoom limits with their button images, the
 * colour dialog, the search bar, interstitial timing and the pro check. Each test opens the
 * activity with abre, which runs setup and drains the main looper. It then reads the HTML the
 * WebView last loaded and the PREFS_NAME preferences. SombraWebView records calls the stock shadow
 * drops, so search and redraw can be asserted.
 */
package ebook.generico.law.of.atraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = maincontentTest.SombraWebView.class)
public class maincontentTest {

	/** Records the search and the picture listener, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class SombraWebView extends ShadowWebView {
		/**
		 * Every findAll and findNext in call order, findAll prefixed with its text, so a test can
		 * compare the exact sequence.
		 */
		List<String> buscas = new ArrayList<>();
		/**
		 * Kept so a test can call onNewPicture itself as if the WebView had drawn.
		 */
		WebView.PictureListener pictureListener;
		/**
		 * Turns true once setBackgroundColor runs off the main thread; the |= keeps later
		 * main-thread calls from clearing it.
		 */
		boolean fundoForaDaThreadPrincipal;

		@Implementation
		protected int findAll(String texto) {
			buscas.add("findAll:" + texto);
			// Reports zero matches; the tests check only which calls were made.
			return 0;
		}

		@Implementation
		protected void findNext(boolean paraFrente) {
			buscas.add("findNext");
		}

		@Implementation
		protected void setPictureListener(WebView.PictureListener listener) {
			pictureListener = listener;
		}

		@Implementation
		protected void setBackgroundColor(int cor) {
			fundoForaDaThreadPrincipal |= Looper.myLooper() != Looper.getMainLooper();
			super.setBackgroundColor(cor);
		}
	}

	private ActivityController<maincontent> controller;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Inline AsyncTask work is the default, so abre returns with the chapter already loaded;
		// one test swaps in a worker thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Mode 0 is MODE_PRIVATE; these are the preferences the activity reads and writes, so
		// tests seed them before abre and check them after.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(maincontent.PREFS_NAME, 0);
	}

	private maincontent abre(int capitulo) {
		Intent intent = new Intent().putExtra("date", String.valueOf(capitulo));
		// setup runs create, start, postCreate, resume and visible; the controller is kept for
		// later pause, resume and stop.
		controller = Robolectric.buildActivity(maincontent.class, intent).setup();
		// idle runs only what is due now, not delayed posts; those need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static String html(maincontent m) {
		return shadowOf(m.myContent[0]).getLastLoadDataWithBaseURL().data;
	}

	private static int imagem(maincontent m, int id) {
		// Gives the resource id the button's current drawable came from, telling enabled from
		// disabled images.
		return shadowOf(((ImageButton) m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void clica(maincontent m, int id) {
		m.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SombraWebView sombra(maincontent m) {
		return (SombraWebView) Shadow.extract(m.myContent[0]);
	}

	/**
	 * Installs a pro package in the shadow PackageManager with the same signature as this app
	 * (01ab) or a different one, and records the given installer.
	 */
	private void instalaPro(String instalador, boolean mesmaAssinatura) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo proprio = pm.getPackageInfo(app.getPackageName(), 0);
		proprio.signatures = new Signature[] { new Signature("01ab") };
		shadowOf(pm).installPackage(proprio);
		PackageInfo pro = new PackageInfo();
		pro.packageName = app.getString(R.string.packageNamePro);
		pro.signatures = new Signature[] { new Signature(mesmaAssinatura ? "01ab" : "02cd") };
		shadowOf(pm).installPackage(pro);
		pm.setInstallerPackageName(pro.packageName, instalador);
	}

	@Test
	public void abreCapituloComCoresETamanhoSalvos() {
		prefs.edit().putString("corFundoAtual", "#AAAAAA").putString("corTextoAtual", "#000000")
				.putFloat("multiplicadorTamanhoAtual", 1.8f).commit();
		// The chapter is read on a worker thread, as on a device.
		ShadowPausedAsyncTask.overrideExecutor(tarefa -> {
			Thread t = new Thread(tarefa);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		maincontent m = abre(3);

		// 1.8 times the 10pt base gives the 18pt in the CSS.
		assertTrue(html(m).contains("body { background-color: #AAAAAA; color: #000000; font-size: 18pt; }"));
		assertTrue(html(m).endsWith("<body><h1>Cap&iacute;tulo 3</h1>\n<p>Texto do cap&iacute;tulo 3.</p>\n</body></html>"));
		assertEquals(m.getString(R.string.nomeLivro), m.getTitle().toString());
		assertFalse(sombra(m).fundoForaDaThreadPrincipal);
		assertEquals(R.drawable.prev, imagem(m, R.id.myPrev));
		assertEquals(R.drawable.next, imagem(m, R.id.myNext));
		// At 1.8 zoom-in is already at its limit.
		assertEquals(R.drawable.zoomin_disabled, imagem(m, R.id.myZoomin));
		assertEquals(R.drawable.zoomout, imagem(m, R.id.myZoomout));

		// The render one second after opening.
		m.myContent[0].loadDataWithBaseURL("", "outra", "text/html", "UTF-8", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(html(m).contains("Cap&iacute;tulo 3"));
	}

	@Test
	public void proximoEAnteriorSalvamARolagemEMudamDeCapitulo() {
		maincontent m = abre(5);
		// Leaving chapter 5 must save this position under xCap5 and yCap5.
		m.myContent[0].scrollTo(3, 120);
		clica(m, R.id.myNext);
		assertEquals(3, prefs.getInt("xCap5", 0));
		assertEquals(120, prefs.getInt("yCap5", 0));
		assertTrue(html(m).contains("Cap&iacute;tulo 6"));

		m.myContent[0].scrollTo(0, 40);
		clica(m, R.id.myPrev);
		assertEquals(40, prefs.getInt("yCap6", 0));
		assertTrue(html(m).contains("Cap&iacute;tulo 5"));
		assertEquals(R.drawable.prev, imagem(m, R.id.myPrev));
		assertEquals(R.drawable.next, imagem(m, R.id.myNext));

		// Chapter 5 read again scrolls back to where it was left when its WebView draws.
		m.myContent[0].scrollTo(0, 0);
		// Firing the recorded listener as if the page had drawn must restore the 3,120 saved for
		// chapter 5.
		sombra(m).pictureListener.onNewPicture(m.myContent[0], null);
		assertEquals(3, m.myContent[0].getScrollX());
		assertEquals(120, m.myContent[0].getScrollY());
	}

	@Test
	public void prevENextNaoSaemDoLivro() {
		// Chapter 0 is the first: prev is disabled and clicking it keeps chapter 0.
		maincontent m = abre(0);
		assertTrue(html(m).contains("body { background-color: #FFFFFF; color: #000000; font-size: 10pt; }"));
		assertEquals(R.drawable.prev_disabled, imagem(m, R.id.myPrev));
		clica(m, R.id.myPrev);
		assertTrue(html(m).contains("Cap&iacute;tulo 0"));
		assertEquals(R.drawable.prev_disabled, imagem(m, R.id.myPrev));

		// Chapter 16 is the last one navigation reaches.
		m = abre(16);
		assertEquals(R.drawable.next_disabled, imagem(m, R.id.myNext));
		clica(m, R.id.myNext);
		assertTrue(html(m).contains("Cap&iacute;tulo 16"));
		assertEquals(R.drawable.next_disabled, imagem(m, R.id.myNext));

		// Going to 15 and back must disable next again on reaching 16.
		clica(m, R.id.myPrev);
		clica(m, R.id.myNext);
		assertTrue(html(m).contains("Cap&iacute;tulo 16"));
		assertEquals(R.drawable.next_disabled, imagem(m, R.id.myNext));
	}

	@Test
	public void indiceSalvaARolagemEFecha() {
		maincontent m = abre(2);
		m.myContent[0].scrollTo(0, 75);
		clica(m, R.id.myIndex);
		assertEquals(75, prefs.getInt("yCap2", 0));
		assertTrue(m.isFinishing());
	}

	@Test
	public void zoomMudaOTamanhoEntre1e18() {
		maincontent m = abre(1);
		assertEquals(R.drawable.zoomout_disabled, imagem(m, R.id.myZoomout));
		// Each zoom-in adds 0.1: 1.0 becomes 1.1, rendered as 11pt.
		clica(m, R.id.myZoomin);
		assertTrue(html(m).contains("font-size: 11pt;"));
		assertEquals(1.1f, prefs.getFloat("multiplicadorTamanhoAtual", 0), 0.001f);
		assertEquals(R.drawable.zoomout, imagem(m, R.id.myZoomout));

		// Nine more steps reach the 1.8 limit; floats are compared within 0.001 because repeated
		// 0.1 steps are not exact.
		for (int i = 0; i < 9; i++) {
			clica(m, R.id.myZoomin);
		}
		assertTrue(html(m).contains("font-size: 18pt;"));
		assertEquals(1.8f, prefs.getFloat("multiplicadorTamanhoAtual", 0), 0.001f);
		assertEquals(R.drawable.zoomin_disabled, imagem(m, R.id.myZoomin));

		// Nine zoom-outs return to the 1.0 lower limit.
		for (int i = 0; i < 9; i++) {
			clica(m, R.id.myZoomout);
		}
		assertTrue(html(m).contains("font-size: 10pt;"));
		assertEquals(1.0f, prefs.getFloat("multiplicadorTamanhoAtual", 0), 0.001f);
		assertEquals(R.drawable.zoomout_disabled, imagem(m, R.id.myZoomout));
		assertEquals(R.drawable.zoomin, imagem(m, R.id.myZoomin));
	}

	@Test
	public void dialogoDeCoresSalvaERenderiza() {
		maincontent m = abre(4);
		// Background and text colour expected for each dialog button, in order.
		String[][] esperado = { { "#000000", "#FFFFFF" }, { "#FFFFFF", "#000000" }, { "#AAAAAA", "#000000" } };
		int[] botoes = { R.id.button1, R.id.button2, R.id.button3 };
		for (int i = 0; i < 3; i++) {
			// A different scroll each round (33, 34, 35) shows the dialog saves the current
			// position under yCap4.
			m.myContent[0].scrollTo(0, 33 + i);
			clica(m, R.id.mySet);
			ShadowDialog.getLatestDialog().findViewById(botoes[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(esperado[i][0], prefs.getString("corFundoAtual", null));
			assertEquals(esperado[i][1], prefs.getString("corTextoAtual", null));
			assertTrue(html(m).contains("background-color: " + esperado[i][0] + "; color: " + esperado[i][1] + ";"));
			assertEquals(33 + i, prefs.getInt("yCap4", 0));
		}
	}

	@Test
	public void pesquisaNaBarraDoMenu() {
		maincontent m = abre(0);
		// Menu item 1 opens the bar whose children are next, close and the text box.
		shadowOf(m).clickMenuItem(1);
		LinearLayout barra = (LinearLayout) m.findViewById(R.id.layoutId);
		assertEquals(3, barra.getChildCount());
		Button proximo = (Button) barra.getChildAt(0);
		EditText caixa = (EditText) barra.getChildAt(2);
		assertEquals(m.getString(R.string.next), proximo.getText().toString());

		caixa.setText("Texto");
		proximo.performClick();
		proximo.performClick();
		caixa.setText("cap");
		// Enter searches like next: with the new text it gives findAll:cap, and the next press
		// gives findNext.
		caixa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		proximo.performClick();
		caixa.setText("livro");
		proximo.performClick();
		assertEquals(List.of("findAll:Texto", "findNext", "findAll:cap", "findNext", "findAll:livro"), sombra(m).buscas);

		// The middle child closes the bar, removing all three views.
		barra.getChildAt(1).performClick();
		assertEquals(0, barra.getChildCount());
	}

	@Test
	public void teclaDePesquisaEBuscaVazia() {
		maincontent m = abre(0);
		assertTrue(m.onSearchRequested());
		LinearLayout barra = (LinearLayout) m.findViewById(R.id.layoutId);
		assertEquals(3, barra.getChildCount());

		// An empty box still searches: findAll with empty text, then findNext.
		barra.getChildAt(0).performClick();
		barra.getChildAt(0).performClick();
		assertEquals(List.of("findAll:", "findNext"), sombra(m).buscas);
	}

	@Test
	public void voltarESairSalvamARolagem() {
		maincontent m = abre(7);
		m.myContent[0].scrollTo(0, 50);
		// Back saves the scroll; pause and stop save it again.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(50, prefs.getInt("yCap7", 0));

		m.myContent[0].scrollTo(0, 90);
		controller.pause().stop();
		assertEquals(90, prefs.getInt("yCap7", 0));
	}

	@Test
	public void interstitialNoMaximoUmaVezPorIntervalo() {
		maincontent m = abre(8);
		assertNotNull(m.findViewById(R.id.adViewMainContent));
		// Opening a free copy shows an interstitial at once and stores when, in milliseconds.
		long mostrado = prefs.getLong("milisecondsUltimoInterstitialMostrado", 0);
		assertTrue(mostrado > 0);

		clica(m, R.id.myNext);
		controller.pause().resume();
		assertEquals(mostrado, prefs.getLong("milisecondsUltimoInterstitialMostrado", 0));

		// One second past the interval, so an interstitial is due.
		long antigo = System.currentTimeMillis() - Utils.intervaloDeTempoEntreInterstitials - 1000;
		// The flag makes the next onResume skip the interstitial and clear the flag, as after a
		// chapter change.
		prefs.edit().putLong("milisecondsUltimoInterstitialMostrado", antigo)
				.putBoolean("fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume", true).commit();
		controller.pause().resume();
		assertEquals(antigo, prefs.getLong("milisecondsUltimoInterstitialMostrado", 0));
		assertFalse(prefs.getBoolean("fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume", true));

		// The resume after that shows one and stores a newer time.
		controller.pause().resume();
		assertTrue(prefs.getLong("milisecondsUltimoInterstitialMostrado", 0) > antigo);
	}

	@Test
	public void versaoProSemAnuncios() throws Exception {
		instalaPro("com.android.vending", true);
		maincontent m = abre(0);
		assertNull(m.findViewById(R.id.adViewMainContent));
		assertEquals(0, prefs.getLong("milisecondsUltimoInterstitialMostrado", 0));
	}

	@Test
	public void proInstaladoForaDoGooglePlayOuAssinadoPorOutroEhFree() throws Exception {
		// A different installer, or a different signature, must both leave the copy free with its
		// banner.
		instalaPro("com.example.loja", true);
		assertNotNull(abre(0).findViewById(R.id.adViewMainContent));

		instalaPro("com.android.vending", false);
		assertNotNull(abre(0).findViewById(R.id.adViewMainContent));
	}

	@Test
	public void orientacaoDaTela() {
		maincontent m = abre(0);
		WindowManager wm = (WindowManager) m.getSystemService(Context.WINDOW_SERVICE);
		String[] nomes = { "portrait", "landscape", "reverse portrait", "reverse landscape" };
		// Rotations 0, 90, 180 and 270 map to portrait, landscape, reverse portrait and reverse
		// landscape.
		int[] rotacoes = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		for (int i = 0; i < 4; i++) {
			shadowOf(wm.getDefaultDisplay()).setRotation(rotacoes[i]);
			assertEquals(nomes[i], m.getOrientation(m));
		}
	}
}
