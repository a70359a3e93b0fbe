/*
 * Holds the ad settings and the pro-version check; the check asks the PackageManager which
 * installer recorded the pro package and counts only the Play Store's package name.
 */
package ebook.generico.law.of.atraction;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	// Tempo mínimo entre dois interstitials, em milisegundos (3 minutos).
	public static final long intervaloDeTempoEntreInterstitials = 3 * 60 * 1000;

	// Id do bloco de anúncios interstitial (o id de exemplo publicado pelo Google).
	public static final String adUnitAdMobInterstitials = "ca-app-pub-3940256099942544/1033173712";

	/**
	 * Verificação de compra da versão pro: só é verdadeira quando o app pro (R.string.packageNamePro)
	 * está instalado e foi instalado pelo Google Play. Nenhum e-mail permitido é conhecido aqui.
	 */
	public static boolean testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String instalador = pm.getInstallerPackageName(context.getString(R.string.packageNamePro));
			// A null installer, when none was recorded, gives false here instead of throwing,
			// because equals is called on the literal.
			return "com.android.vending".equals(instalador);
		} catch (IllegalArgumentException e) {
			// O app pro não está instalado.
			return false;
		}
	}
}
