/*
 * Shows one ebook chapter at a time in a WebView, chosen by the integer in the launching intent's
 * "date" extra, with index, previous, next, text size, color and in-page search controls, plus
 * AdMob banner and interstitial ads when the pro check fails. Every render goes through
 * ProgressDialogAsyncTaskMudaCorTexto2, which wraps the chapter's raw HTML in a header whose CSS
 * comes from the current colors and size multiplier, loads it on the UI thread, then restores the
 * chapter's saved scroll offset once the page draws. Colors, multiplier, the last interstitial
 * time and per-chapter scroll offsets live in shared preferences under PREFS_NAME, written through
 * the shared settings and editor fields. Each step that leaves a chapter (index, prev, next,
 * settings dialog, back, stop) saves its offset first, while myPosition still names that chapter.
 */
package ebook.generico.law.of.atraction;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Reader state is kept in fields shared by lifecycle callbacks, click listeners and the inner
 * render task; all of them run on the UI thread except the task's doInBackground, which reads
 * myPosition and BookIds.
 */
public class maincontent extends Activity {
	
	
	/**
	 * Bounds for multiplicadorTamanhoAtual; the zoom buttons step it by 0.1 between them and are
	 * disabled once a bound is reached, both at startup and after each click.
	 */
	float multiplicadorTamanhoMaximo = 1.8f;
	float multiplicadorTamanhoMinimo = 1.0f;
	
	
	/**
	 * Created in onCreate on every launch, but requested only on the free path;
	 * displayInterstitial shows it once it is loaded and the time interval has passed.
	 */
	InterstitialAd interstitialAdMob;
    /**
     * Chapter count, set from BookIds.length in onCreate; valid positions run from 0 to
     * maxPosition - 1.
     */
    int maxPosition = 0;
    /**
     * Only slot 0 is used; CreateScrollView binds it to R.id.WebView01.
     */
    WebView[] myContent = new WebView[30];
    private ImageView[] myImageView = new ImageView[30];

    /**
     * Index of the shown chapter into BookIds, and the suffix of its scroll keys, e.g. position 3
     * saves under xCap3 and yCap3.
     */
    int myPosition = 0; 
    WebView myWebView;
    int mycolor=1;
    int mysize=19;   // tamanho padrão do texto.
    int mysize_def=19;
    int mysize_max=24;
    int mysize_min=16;
    /**
     * Most handlers reassign settings and editor before use; the two chapter-move methods use
     * editor as last assigned, which onCreate guarantees exists before any click.
     */
    SharedPreferences settings;
    /**
     * Current text and background colors as #RRGGBB strings and the font multiplier; loaded from
     * preferences, changed by the color dialog and zoom buttons, and handed to each render task.
     */
    String corTextoAtual;
    String corFundoAtual;
    float multiplicadorTamanhoAtual;
    SharedPreferences.Editor editor;
    String titulo;
    
    
    public static final String PREFS_NAME = "PreferenciasEbook"; // nome do arquivo onde salvo preferencias 
    boolean passeiPeloCreateScrollView = false;
    
    
    
    /**
     * One row per chapter, indexed by myPosition; column 0 is the raw HTML resource the render
     * task reads. The row count sets maxPosition, so adding a row adds a reachable chapter.
     */
    Integer[][] BookIds ={ 
    		{/* 0  */ R.raw.a000},
    		{/* 1  */ R.raw.a001},    		
    		{/* 2  */ R.raw.a002},
    		{/* 3  */ R.raw.a003},
    		{/* 4  */ R.raw.a004},
    		{/* 5  */ R.raw.a005},
    		{/* 6  */ R.raw.a006},
    		{/* 7  */ R.raw.a007},
    		{/* 8  */ R.raw.a008},
    		{/* 9  */ R.raw.a009},
    		{/* 10  */ R.raw.a010},
    		{/* 11  */ R.raw.a011},
    		{/* 12  */ R.raw.a012},
    		{/* 13  */ R.raw.a013},
    		{/* 14  */ R.raw.a014},
    		{/* 15  */ R.raw.a015},
    		{/* 16  */ R.raw.a016},
    };
    
    
    
    /**
     * Binds the layout's WebView, reloads colors and multiplier from preferences and starts a
     * render of the chapter at myPosition. It must run after setContentView and after myPosition
     * is set; the render is asynchronous, so the WebView content changes only after this method
     * returns.
     */
    private void CreateScrollView(){    	
    	
    	passeiPeloCreateScrollView = true;
    	
        //declara variaveis
        LinearLayout linearLayout;

        //instancia objetos do layout
        linearLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
        
        
     // define parametros padrao para os controles novos
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        
       
        linearLayout.setOrientation(LinearLayout.VERTICAL);



            int j = 1;
            // Every render and every scroll save reads myContent[0], so this binding has to happen
            // before the task below starts.
            myContent[0] = (WebView) findViewById(R.id.WebView01);

            if (j < BookIds[myPosition].length) {
                myImageView[0].setImageDrawable(getResources().getDrawable(BookIds[myPosition][j]));
            }

            myImageView[0] = new ImageView( this );
            linearLayout.addView(myImageView[0],params2);
            j+=2;

            if (j < BookIds[myPosition].length) {
                myImageView[1].setImageDrawable(getResources().getDrawable(BookIds[myPosition][j]));
            }
     
     // Carrega dados salvos.
    	ProgressDialog p = new ProgressDialog(maincontent.this);
    	// Re-reads the persisted style so the render matches what was last saved; defaults are
    	// black text on white at multiplier 1.0.
    	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        corTextoAtual = settings.getString("corTextoAtual", "#000000");
        corFundoAtual = settings.getString("corFundoAtual", "#FFFFFF");
        multiplicadorTamanhoAtual = settings.getFloat("multiplicadorTamanhoAtual", 1.0f);
        
   	// A fresh task is built on each call because an AsyncTask instance can be executed only once.
   	ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, this, corTextoAtual, titulo, corFundoAtual,multiplicadorTamanhoAtual);
	p2.execute(); 
    
    }


    /**
     * Reads one byte at a time, decodes with the platform default charset and closes the stream; on
     * IOException, any bytes read so far are dropped and the initial value is returned.
     */
    public String readStream(InputStream is) {
        String s="";

        try {
	          ByteArrayOutputStream bo = new ByteArrayOutputStream();
	          int i = is.read();
	          while(i != -1) {
	            bo.write(i);
	            i = is.read();
	          }
	          s=bo.toString();
	          is.close();
        } catch (IOException e) {
        }

        return s;
      }
    
    private String readTitle(InputStream is) {
        String s="";

        try {
                   ByteArrayOutputStream bo = new ByteArrayOutputStream();
                   is.read();
                   s=bo.toString();
                   is.close();
           } catch (IOException e) {
           }

           return s;
         }
    
	/**
	 * Requests an interstitial without showing it, then installs a listener that requests a new
	 * one each time a shown ad is closed, so a later displayInterstitial call can find an ad
	 * ready.
	 */
	private void carregaUmInterstitialDaAdmobSemExibirEle() {

	    try {
	    
	    	AdRequest adRequestAdMobInterstitial = new AdRequest.Builder().build();
	    	interstitialAdMob.loadAd(adRequestAdMobInterstitial);
	      
	      // Ao fechar o anúncio, já carrega outro.
	      interstitialAdMob.setAdListener(new AdListener() {
	    	  
	          @Override
	          public void onAdClosed() {	          
	              	        	  
	        	  super.onAdClosed();	        	 	       
	        	  	        	  	        	
	        	  AdRequest adRequestAdMobInterstitial = new AdRequest.Builder().build();
	        	  interstitialAdMob.loadAd(adRequestAdMobInterstitial);
	        		       
	          }
	       	        	  	        	  
	      });
	      
	    }
	    
	    // Em caso de erro, nenhum anuncio interstitial é carregado.
	    catch(Exception Ex2) {		          	
	    	
	    }
	  }

    
    /**
     * Moves to the next chapter when one exists, keeping Prev and Next in step, and re-renders.
     * Callers must save the current chapter's offset first, since myPosition changes here. Example
     * with 17 rows: at 15 it moves to 16, which equals maxPosition - 1, so Next is disabled; at 16
     * nothing moves.
     */
    private void vaiParaProximoCapitulo() {
        
        // The flag is cleared whether or not the move happens.
        editor.putBoolean("devoFazerIrParaProximoCapitulo",false);
        editor.commit();
        
        if (myPosition < maxPosition -1){
            myPosition++;
            myPrev.setEnabled(true);
            myPrev.setImageResource(R.drawable.prev);

            if (myPosition == maxPosition - 1) {
                myNext.setEnabled(false);
                myNext.setImageResource(R.drawable.next_disabled);
            }
          
            setTitle(readTitle(maincontent.this.getResources().openRawResource(
                    BookIds[myPosition][0])));
            CreateScrollView();
            // Puts the view at the top at once; when the page draws, the render task scrolls to
            // any offset saved for the new chapter, defaulting to 0,0.
            myContent[0].scrollTo(0,0);
            
            // Free path: taken on a signature mismatch with the pro package or a failed Utils
            // check. displayInterstitial applies its own time limit, and a fresh banner is
            // requested after every move.
            if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.packageNamePro)) != PackageManager.SIGNATURE_MATCH
                    || !Utils.testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(maincontent.this)) {
	    		 displayInterstitial();
	    		      		
	    		 if (adView == null)
	    			adView = (AdView) findViewById(R.id.adViewMainContent);
	    		 
	    		 AdRequest adRequest = new AdRequest.Builder().build();
	    		 adView.loadAd(adRequest);
            }
        }

    }
    
    
    /**
     * Mirror of vaiParaProximoCapitulo: steps back while myPosition is above 0, re-enables Next,
     * and disables Prev on reaching 0, e.g. moving from 1 to 0.
     */
    private void voltaParaCapituloAnterior() {
        
        editor.putBoolean("devoFazerVoltarParaCapituloAnterior",false);
        editor.commit();
        
        if (myPosition > 0){
            myPosition--;
            myNext.setEnabled(true);
            myNext.setImageResource(R.drawable.next);
            
            if (myPosition == 0) {
                myPrev.setEnabled(false);
                myPrev.setImageResource(R.drawable.prev_disabled);
            }

            setTitle(readTitle(maincontent.this.getResources().openRawResource(
                    BookIds[myPosition][0])));
            CreateScrollView();
            myContent[0].scrollTo(0,0);
            
            if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.packageNamePro)) != PackageManager.SIGNATURE_MATCH
                    || !Utils.testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(maincontent.this)) {
	    		 displayInterstitial();
	    		      		
	    		 if (adView == null)
	    			adView = (AdView) findViewById(R.id.adViewMainContent);
	    		 
	    		 AdRequest adRequest = new AdRequest.Builder().build();
	    		 adView.loadAd(adRequest);
            }
        }
    }



    private ImageButton myIndex;
    private ImageButton myPrev;
    private ImageButton myNext;
    private ImageButton myZoomin;
    private ImageButton myZoomout;
    private ImageButton mySet;


    /**
     * Shows the interstitial only when the pro check fails, the time since the last showing
     * exceeds Utils.intervaloDeTempoEntreInterstitials and an ad is loaded. If the interval has
     * passed but no ad is ready, it starts a load and leaves the saved time unchanged, so the next
     * call tries again.
     */
    public void displayInterstitial() {
    	
    	boolean possuiVersaoPro = false;

		  // Pro needs both a signature match and the Utils check; the Utils check runs only when
		  // the signatures match.
		  if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.packageNamePro)) ==  PackageManager.SIGNATURE_MATCH) {
		  	possuiVersaoPro = Utils.testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(maincontent.this);
		  }
		  
		  if (!possuiVersaoPro) {
			    
			    // Este tempo corresponde à hora na qual o último interstitial foi exibido.
			    // O valor 0 é somente para o caso da aplicação ter sido acabada de instalada, então,
			    // mostra o primeiro interstitial de imediato.
		    	long milisecondsUltimoInterstitialMostrado = settings.getLong("milisecondsUltimoInterstitialMostrado", 0);
		    	
		    	// Pega o tempo atual.
		        Date now = new Date();
		        long milisecondsNow = now.getTime();
		        
		        // calcula quanto tempo faz que o último interstitial foi mostrado (em milisegundos).
		        if (milisecondsNow - milisecondsUltimoInterstitialMostrado > Utils.intervaloDeTempoEntreInterstitials) {

		          if (interstitialAdMob.isLoaded()) {		        	  

		        	// Atualiza em disco o tempo atual.
					settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
					// The timestamp is committed before show(), so the interval counts from the
					// moment the ad is shown.
					editor = settings.edit();
			    	editor.putLong("milisecondsUltimoInterstitialMostrado", (new Date()).getTime());
			    	editor.commit();        	  
		        	  
		        	interstitialAdMob.show();
		            }    
		          
		          else {
		        	  carregaUmInterstitialDaAdmobSemExibirEle();
		          }
		        }
          
		  }
    }
    
    
    
    
    
    /**
     * Chooses layout and ads by the pro check, clears three navigation flags, reads the chapter
     * index from the intent, renders it and wires every button. setContentView must come before
     * CreateScrollView and the findViewById calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
                      
        interstitialAdMob = new InterstitialAd(maincontent.this);
        interstitialAdMob.setAdUnitId(Utils.adUnitAdMobInterstitials);
        
        // Carrega dados salvos.
        settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        editor = settings.edit();
        corTextoAtual = settings.getString("corTextoAtual", "#000000");
        corFundoAtual = settings.getString("corFundoAtual", "#FFFFFF");
        multiplicadorTamanhoAtual = settings.getFloat("multiplicadorTamanhoAtual", 1.0f);
        
        if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.packageNamePro)) == PackageManager.SIGNATURE_MATCH
                && Utils.testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(maincontent.this)) {
 			  setContentView(R.layout.maincontentpro);
        } else {
 			  setContentView(R.layout.maincontent);
 			  
 			  // Carrega o primeiro interstitial da admob sem mostra-ló de imediato.
			  carregaUmInterstitialDaAdmobSemExibirEle();
			  
			  // First banner request; onResume and every chapter move request a new one.
			  adView = (AdView) findViewById(R.id.adViewMainContent);
			  AdRequest adRequest = new AdRequest.Builder().build();
			  adView.loadAd(adRequest);
			  System.gc();
        }
             
        // Each creation starts with these three flags false, regardless of what an earlier session
        // left.
        editor.putBoolean("devoFazerFinishAposExibirAnuncio",false);
        editor.putBoolean("devoFazerIrParaProximoCapitulo",false);
        editor.putBoolean("devoFazerVoltarParaCapituloAnterior",false);
        editor.commit();
        
        intent_content = getIntent();

        // The "date" extra must be a decimal string from 0 to BookIds.length - 1; Integer.parseInt
        // throws NumberFormatException on anything else, and an out-of-range index fails at
        // BookIds[myPosition] in CreateScrollView.
        myPosition =Integer.parseInt(intent_content.getExtras().getString("date"));


        maxPosition = BookIds.length;
        setTitle(R.string.nomeLivro);


        // First render; the handler at the end of this method repeats it one second later.
        CreateScrollView();
        
        
        myIndex = (ImageButton) findViewById(R.id.myIndex);
        myIndex.setEnabled(true);
        myIndex.setImageResource(R.drawable.index);

        // Prev and Next start enabled and only their images show a limit; the bound checks in the
        // chapter-move methods stop a click at the edge from moving.
        myPrev = (ImageButton) findViewById(R.id.myPrev);
        myPrev.setEnabled(true);
           if (myPosition == 0) {
               myPrev.setImageResource(R.drawable.prev_disabled);
            } else {
                myPrev.setImageResource(R.drawable.prev);
            }

        myNext = (ImageButton)findViewById(R.id.myNext);
        myNext.setEnabled(true);
        if (myPosition == maxPosition - 1) {
            myNext.setImageResource(R.drawable.next_disabled);
        } else {
            myNext.setImageResource(R.drawable.next);
        }
        
        
        myZoomin = (ImageButton)findViewById(R.id.myZoomin);
        
        // Example: a saved multiplier of 1.8 starts with Zoom in disabled, while the default 1.0
        // starts with Zoom out disabled.
        if (multiplicadorTamanhoAtual >= multiplicadorTamanhoMaximo) {
            	myZoomin.setEnabled(false);
        		myZoomin.setImageResource(R.drawable.zoomin_disabled);
        	} else {
            myZoomin.setEnabled(true);
            myZoomin.setImageResource(R.drawable.zoomin);
        }
        
        
        myZoomout = (ImageButton)findViewById(R.id.myZoomout);
        
        if (multiplicadorTamanhoAtual <= multiplicadorTamanhoMinimo) {
        	
        	myZoomout.setEnabled(false);
    		myZoomout.setImageResource(R.drawable.zoomout_disabled);
        	
        } else {
        
            myZoomout.setEnabled(true);
            myZoomout.setImageResource(R.drawable.zoomout);
        }    
        

        mySet = (ImageButton)findViewById(R.id.mySet);
        mySet.setEnabled(true);
        mySet.setImageResource(R.drawable.setup);
       
        myIndex.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                                               	
            	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
            	editor = settings.edit();
            	// Saves the offset of the chapter being left before finishing, e.g. under xCap5
            	// and yCap5 for position 5.
            	editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
            	editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
            	editor.commit();
                                

                
              maincontent.this.finish();
            }

        });


        myPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// With the last query emptied, the search bar's Next compares unequal and runs a
            	// fresh findAll on the new chapter instead of findNext on stale matches.
            	ultimaPesquisa = ""; // limpa a variavel de texto que esteja sendo pesquisada.
            	
            	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
            	editor = settings.edit();
            	// Saved before voltaParaCapituloAnterior changes myPosition; after it, the offset
            	// would land under the new chapter's keys.
            	editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
            	editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
            	editor.commit();
            	
            	voltaParaCapituloAnterior();
               }
        });

        myNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
          	
            	ultimaPesquisa = ""; // limpa a variavel de texto que esteja sendo pesquisada.
            	
            	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
            	editor = settings.edit();
            	// Saved under the current position before vaiParaProximoCapitulo increments it.
            	editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
            	editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
            	editor.commit();
            	
            	vaiParaProximoCapitulo();
            }
        });


        myZoomin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Each click adds 0.1 within the bounds, then always persists the multiplier and
            	// re-renders, even when the bound blocked the change. The CSS font size is 10
            	// times the multiplier in pt, e.g. 1.2 gives 12pt.
            	if (multiplicadorTamanhoAtual < multiplicadorTamanhoMaximo) {
            		multiplicadorTamanhoAtual += 0.1f;
            		            		
                    myZoomout.setEnabled(true);
                    myZoomout.setImageResource(R.drawable.zoomout);
                    
                    if (multiplicadorTamanhoAtual >= multiplicadorTamanhoMaximo) {
                    	myZoomin.setEnabled(false);
                    	myZoomin.setImageResource(R.drawable.zoomin_disabled);            		                    	
                    }                         
                }
        		                
                ProgressDialog p = new ProgressDialog(maincontent.this);
                
                settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
                editor = settings.edit();
                editor.putFloat("multiplicadorTamanhoAtual",multiplicadorTamanhoAtual);
                editor.commit();

        	   	ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual,multiplicadorTamanhoAtual);
        		p2.execute();
                
                
           }
            
            
         });


        myZoomout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Subtracts 0.1 while above the minimum and re-enables Zoom in; at or below the
            	// minimum Zoom out is disabled. The value is saved and the chapter re-rendered on
            	// every click.
            	if (multiplicadorTamanhoAtual > multiplicadorTamanhoMinimo) {
            		multiplicadorTamanhoAtual -= 0.1f;
            		            		
                    myZoomin.setEnabled(true);
                    myZoomin.setImageResource(R.drawable.zoomin);
                    
                    if (multiplicadorTamanhoAtual <= multiplicadorTamanhoMinimo) {
                    	myZoomout.setEnabled(false);
                    	myZoomout.setImageResource(R.drawable.zoomout_disabled);            		                    	
                    }                         
                }
        		
                ProgressDialog p = new ProgressDialog(maincontent.this);
                
                settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
                editor = settings.edit();
                editor.putFloat("multiplicadorTamanhoAtual",multiplicadorTamanhoAtual);
                editor.commit();

        	   	ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual,multiplicadorTamanhoAtual);
        		p2.execute();
                
                
           }
        });

        mySet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Id 1 reaches onCreateDialog, which builds the color dialog for any id; the
                // dialog is removed first so it is built, and the scroll saved, on every opening.
                removeDialog(1);
                showDialog(1);
           }
         });
        
        // The Handler is tied to the UI thread's looper, so one second after creation the chapter
        // is rendered again there with the style fields as they are then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
			public void run() {
            	recarregaTudoPorCausaDesseBugDeMerdaDoSamsungAndroid6doPai();
            }
        }, 1 * 1000);  // tempo em milisegundos
	    
	    
       	}
        
       	/**
       	 * Re-renders the current chapter with the current colors and size; it is reached only
       	 * through the delayed call in onCreate.
       	 */
       	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		private void recarregaTudoPorCausaDesseBugDeMerdaDoSamsungAndroid6doPai() {
       		                
            ProgressDialog p = new ProgressDialog(maincontent.this);

    	   	ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual, multiplicadorTamanhoAtual);
    		p2.execute();
    		
       	} 	
       	
       	
        // Cria o diálogo de escolha das cores de texto e fundo; o id recebido é ignorado.
    	@Override
    	protected Dialog onCreateDialog(int id) {      
    		
        	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
            editor = settings.edit();
	    	editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
	    	editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
	    	editor.commit();
    		    		
    	 	LayoutInflater factory = LayoutInflater.from(this);
    	 	// The custom_dialog layout must contain button1, button2 and button3, each bound below
    	 	// to a preset color pair.
    	 	final View DialogView = factory.inflate(R.layout.custom_dialog, null);
    	   	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	   	builder.setTitle(R.string.settitle);
            
    	   	builder.setView(DialogView);
    	   	final AlertDialog alertDialog = builder.create();

    	   	Button button = (Button) DialogView.findViewById(R.id.button1);
    	   	button.setEnabled(true);
    	   	button.setOnClickListener(new View.OnClickListener() {
    			
    	   		public void onClick(View v) {
                    		
                    		// Sets the background at once from a color resource, then saves black
                    		// background with white text and re-renders; the saved #RRGGBB strings
                    		// drive later renders and restarts.
                    		myContent[0].setBackgroundColor(getResources().getColor(R.color.textbackground1));
                    		
                    		alertDialog.dismiss();
                    		
                    		ProgressDialog p = new ProgressDialog(maincontent.this);
                    		corFundoAtual = "#000000";
                    		corTextoAtual = "#FFFFFF";
                    		  
                    		settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
                            editor = settings.edit();
                            editor.putString("corTextoAtual", corTextoAtual);
                            editor.putString("corFundoAtual", corFundoAtual);
                            editor.commit();
                    	   	
                            ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual, multiplicadorTamanhoAtual);
                    		p2.execute();
        			    		
    	   		}
        		});
    	   	    	   	   
    	   	
    	   	Button button2 = (Button) DialogView.findViewById(R.id.button2);
    	   	button2.setEnabled(true);
    	   	button2.setOnClickListener(new View.OnClickListener() {
    			
    	   		public void onClick(View v) {
                    		
                    		myContent[0].setBackgroundColor(getResources().getColor(R.color.textbackground2));
                    		
                    		alertDialog.dismiss();
                    		
                    		ProgressDialog p = new ProgressDialog(maincontent.this);
                    		// Light preset: white background with black text.
                    		corFundoAtual = "#FFFFFF";
                    		corTextoAtual = "#000000";
                    		  
                    		settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
                            editor = settings.edit();
                            editor.putString("corTextoAtual", corTextoAtual);
                            editor.putString("corFundoAtual", corFundoAtual);
                            editor.commit();
                    	   	
                            ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual, multiplicadorTamanhoAtual);
                    		p2.execute();
        			    		
    	   		}
        		});
    	   	
    	   	Button button3 = (Button) DialogView.findViewById(R.id.button3);
    	   	button3.setEnabled(true);
    	   	button3.setOnClickListener(new View.OnClickListener() {
    			
    	   		public void onClick(View v) {
                    		
                    		myContent[0].setBackgroundColor(getResources().getColor(R.color.textbackground3));
                    		
                    		alertDialog.dismiss();
                    		
                    		ProgressDialog p = new ProgressDialog(maincontent.this);
                    		// Gray preset with black text; the render task turns "#AAAAAA" into
                    		// the opaque int 0xFFAAAAAA.
                    		corFundoAtual = "#AAAAAA";
                    		corTextoAtual = "#000000";
                    		  
                    		settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
                            editor = settings.edit();
                            editor.putString("corTextoAtual", corTextoAtual);
                            editor.putString("corFundoAtual", corFundoAtual);
                            editor.commit();
                    	   	
                            ProgressDialogAsyncTaskMudaCorTexto2 p2 = new ProgressDialogAsyncTaskMudaCorTexto2(p, maincontent.this, corTextoAtual, titulo, corFundoAtual, multiplicadorTamanhoAtual);
                    		p2.execute();
        			    		
    	   		}
        		});
    	   	
    	   	
    	   	return alertDialog; 	    																		
         }
        
        /**
         * Renders the chapter at m.myPosition: shows the progress dialog, builds the HTML off the
         * UI thread, posts the WebView updates back to it, and restores the saved scroll after the
         * page draws.
         */
        private class ProgressDialogAsyncTaskMudaCorTexto2 extends AsyncTask<Void, Void, Void>{
        	
		      ProgressDialog progress;
		      maincontent m;
		      String cor;
		      String corFundo;
		      float multiplicadorTamanhoTexto;
		      /**
		       * Shadows the activity's settings field; onPostExecute fills it and the picture
		       * listener reads it.
		       */
		      SharedPreferences settings;
		      
		      
		      public ProgressDialogAsyncTaskMudaCorTexto2(ProgressDialog p, maincontent m, String cor, String titulo, String corFundo, float multiplicadorTamanhoTexto) {
		        this.progress  = p;
		        this.m  = m;
		        this.cor = cor;
		        this.corFundo = corFundo;
		        this.multiplicadorTamanhoTexto = multiplicadorTamanhoTexto;
		      }	      
		      
		@Override
	      protected void onPreExecute() {
	        // Shown before the background step; closed by onPostExecute or by the first picture
	        // callback.
	        progress.setMessage("Loading Chapter ...");	        
	        progress.show();
	      }
		 
		@Override
	      protected Void doInBackground(Void... unused) {
	 	       	
	        // The pattern drops trailing zeros and keeps up to two decimals: 10 times 1.0 gives
	        // "10", 10 times 1.25 gives "12.5".
	        DecimalFormat dec = new DecimalFormat("####.##");	
	        
	        // Criando a folha de estilos CSS para formatação do texto:
	        String css1 = "<!DOCTYPE  html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><style type=\"text/css\"> body { background-color: ";
	                String css2 = "; color: ";
	                String css2b = "; font-size: ";
	                String css2c = "pt; }";
	                String css3 = " </style></head><body>";
	                String css4 = "</body></html>";
	                // Example with the defaults: body { background-color: #FFFFFF; color: #000000;
	                // font-size: 10pt; }. The header ends with the opening body tag, and css4
	                // closes it after the chapter HTML.
	                String headerHtmlData = css1 + corFundo + css2 + cor + css2b + dec.format(10 * multiplicadorTamanhoTexto) + css2c + css3;
	       // Fim da criação da folha de estilos CSS.
	        
	
	        // Lendo a variável código html do capitulo atual.
	        final String htmlSource = headerHtmlData + m.readStream(m.getResources().openRawResource(m.BookIds[m.myPosition][0]))+css4;
	        
	        // WebView methods must run on the UI thread, so the load is posted to the view rather
	        // than called from this background thread.
	        m.myContent[0].post(new Runnable() {
    			public void run() {
    				m.myContent[0].loadDataWithBaseURL("", htmlSource,"text/html", "UTF-8",null);
    			}
    	
    			
    		});
	        
	        // Resets the draw counter so the listener attached in onPostExecute restores the
	        // offset on the next two pictures.
	        nroDeVezesQuePasseiPeloPictureListener = 0;
	                
	         //Carrega cor de fundo, opaca (o valor "#RRGGBB" não traz o byte alfa)
	        final int intCor=0xFF000000 | Integer.parseInt(corFundo.substring(1), 16);
	        // The WebView setters run on its own thread as well.
	        m.myContent[0].post(new Runnable() {
    			public void run() {
	          m.myContent[0].setBackgroundColor(intCor);
	        // Fim da carga de cor de fundo.
	        
	        m.myContent[0].setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	    
    			}
    		});
	        return null;
          }




	/**
	 * Runs on the UI thread: resets the title, attaches a picture listener that restores this
	 * chapter's saved offset, and closes the progress dialog.
	 */
	@Override
	      protected void onPostExecute(Void unused) {	    	  
	    	        	 
	        m.setTitle(R.string.nomeLivro);
	        
	        settings = m.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
	        
	               	
	        int xCap = settings.getInt("xCap"+m.myPosition, 0);
	        int yCap = settings.getInt("yCap"+m.myPosition, 0);
	        
	        // Nos primeiros desenhos da página, fecha o progresso e volta à posição salva do capítulo.
	        m.myContent[0].setPictureListener(new WebView.PictureListener() {
	            public void onNewPicture (WebView view, Picture picture) {
	            	nroDeVezesQuePasseiPeloPictureListener++;
	            	// Only the first two pictures after a render restore the offset, so later
	            	// redraws, such as those from the user scrolling, do not snap the page back.
	            	if (nroDeVezesQuePasseiPeloPictureListener <= 2){
		              
		                  if (progress.isShowing()) {
		                	  progress.dismiss();
		                  }
		                  
		                  // The keys are read at draw time, using myPosition as it is when the
		                  // page draws.
		                  int xCap = settings.getInt("xCap"+m.myPosition, 0);
		                  int yCap = settings.getInt("yCap"+m.myPosition, 0);
		                  
		                  m.myContent[0].scrollTo(xCap,yCap);
		              
	            	}
	            }
	        });
	        
           // Closes the dialog here whatever the listener has done; the listener checks isShowing
           // before its own dismiss.
           progress.dismiss();
	      }
	    }
        
        
    	
    	
    	
    	
    	
    	
    	
	/**
	 * Back saves the current chapter's offset before the default handling; every key, Back
	 * included, is then passed to super.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{	
			settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		    editor = settings.edit();
		    editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
			editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
			editor.commit();
			return super.onKeyDown(keyCode, event);
		}
		
		
		    return super.onKeyDown(keyCode, event);
			
	  }
	
	private AdView adView;
	Intent intent_content;
	
	/**
	 * On the free path only, reloads the banner on each resume and offers an interstitial through
	 * displayInterstitial's timing rules unless the skip flag is set.
	 */
	@Override
	protected void onResume() {	
		super.onResume();		
		
		 if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.packageNamePro)) != PackageManager.SIGNATURE_MATCH
				 || !Utils.testaSeTemAppProEelaFoiInstaladaPeloGooglePlayOuEhUmDosEmailsPermitidos(maincontent.this)) {
				  		  
				// Somente as versões free (não pro) é que devem exibir propagandas.
	      		  if (adView == null)
		    			adView = (AdView) findViewById(R.id.adViewMainContent);
	      		  
	      		  AdRequest adRequest = new AdRequest.Builder().build();
		          adView.loadAd(adRequest);
		    			

		  			  settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
	      		  editor = settings.edit();
	      		  // A true flag skips the interstitial for this one resume and is reset to false,
	      		  // so the following resume goes through displayInterstitial again.
	      		  boolean fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume = settings.getBoolean("fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume", false);
				  	  
				  if (!fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume) {		  
					 displayInterstitial();
				  } else {
					  // Ignora o interstitial neste onResume e limpa a marcação.
					  editor.putBoolean("fizUmPreviousOuNextChapterDevoIgnorarProximoOnResume",false);
					  editor.commit();					
				  }
        }
	}


	
	/**
	 * Saves the current chapter's offset whenever the activity leaves the screen, so reopening
	 * that chapter restores it.
	 */
	@Override
	protected void onStop() {		
    	settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
	    editor = settings.edit();
	    editor.putInt("xCap"+myPosition, myContent[0].getScrollX());
		editor.putInt("yCap"+myPosition, myContent[0].getScrollY());
		editor.commit();
		super.onStop();		
	}


	/**
	 * Id of the only menu item; onOptionsItemSelected opens the search bar for it and returns true
	 * for every item.
	 */
	private static final int SEARCH_MENU_ID = 1;
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	menu.add(Menu.NONE,SEARCH_MENU_ID,Menu.NONE,R.string.search);
	return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	  super.onPrepareOptionsMenu(menu);
	  return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch(item.getItemId()) {
	  case SEARCH_MENU_ID:	    
	    search();
	    break;
	  default:
	    break;
	  }
	  return true;
	}

	@Override
	public boolean onSearchRequested() {
	  // The search key opens the same in-page search bar as the menu and reports the request as
	  // handled.
	  search();
	  return true;
	}
	
	
	
	private LinearLayout container;
	private Button nextButton;
	private Button closeButton;
	private EditText findBox;
	/**
	 * Search state: jahPesquisouPossoDarNext records that a findAll has run, and ultimaPesquisa
	 * holds the text it searched, which Next compares with the box to choose findNext or a new
	 * findAll.
	 */
	private String ultimaPesquisa;
	private boolean jahPesquisouPossoDarNext;
	
	/**
	 * Refills layoutId with Next, Close and a one-line text box, and resets the search state so
	 * the first Next or Enter runs findAll.
	 */
	public void search() {
		
		jahPesquisouPossoDarNext = false;
		ultimaPesquisa = "";
		
	container = (LinearLayout) this.findViewById(R.id.layoutId);
	// A bar left open is replaced, not doubled.
	container.removeAllViews();

	// BOTAO
	nextButton = new Button(this);
	nextButton.setText(R.string.next);
	nextButton.setOnClickListener(new View.OnClickListener() {
	  @Override public void onClick(View v) {
		
		    // Example: after searching "law", Next with "Law" in the box matches ignoring case and
		    // calls findNext(true) forward; changing the box to "love" runs a new findAll. Only
		    // the stored text is trimmed, so "law " in the box never matches and each click
		    // searches again.
		    if (jahPesquisouPossoDarNext) {
		    	
		    	if (ultimaPesquisa.trim().equalsIgnoreCase(findBox.getText().toString())) {
				    				myContent[0].findNext(true);
		    	} else {
		    		ultimaPesquisa = findBox.getText().toString();
		    		myContent[0].findAll(findBox.getText().toString());
		    		
		    		jahPesquisouPossoDarNext = true;
		    			    
		    		// Ativa o destaque da pesquisa via reflexão (método oculto da WebView).
		    		try {
						// If WebView has no setFindIsUp or the call fails, the exception is
						// ignored and only findAll's effect remains.
						Class webViewClass = Class.forName("android.webkit.WebView");
						for (Method method : webViewClass.getDeclaredMethods()) {
							if (method.getName().equals("setFindIsUp")) {
								method.setAccessible(true);
								method.invoke(myContent[0], true);
								break;
							}
						}
					} catch (Exception e) {
					}
		    	}
		    } else {
		    	// First Next click since the bar opened: always a new findAll on the box text.
		    	ultimaPesquisa = findBox.getText().toString();
		    	myContent[0].findAll(findBox.getText().toString());
	    		
	    		jahPesquisouPossoDarNext = true;
	    		
	    		try {
					Class webViewClass = Class.forName("android.webkit.WebView");
					for (Method method : webViewClass.getDeclaredMethods()) {
						if (method.getName().equals("setFindIsUp")) {
							method.setAccessible(true);
							method.invoke(myContent[0], true);
							break;
						}
					}
				} catch (Exception e) {
				}
	    	}
	  }
	});
	
	container.addView(nextButton);
	
	
	// botão de fechar de verdade a caixa de pesquisa.
	closeButton = new Button(this);
	closeButton.setText(R.string.close);
	
	// Close only removes the views; the search state stays until search() runs again.
	closeButton.setOnClickListener(new View.OnClickListener() {
	  @Override public void onClick(View v) {
	    container.removeAllViews();
	  }
	});
	
	container.addView(closeButton);	

	// SEARCH BOX
	findBox = new EditText(this);
	findBox.setMinEms(30);
	findBox.setSingleLine(true);
	findBox.setHint(R.string.search);
	
	// Enter always starts a new findAll, even for unchanged text, and returns false so the key
	// event is not consumed.
	findBox.setOnKeyListener(new View.OnKeyListener() {
		  public boolean onKey(View v, int keyCode, KeyEvent event) {
		    // If the event is a key-down event on the "enter" button
		    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		        (keyCode == KeyEvent.KEYCODE_ENTER)) {
		    	
		    	ultimaPesquisa = findBox.getText().toString();
	    		myContent[0].findAll(findBox.getText().toString());
	    		
	    		jahPesquisouPossoDarNext = true;
	    			    
	    		try {
					Class webViewClass = Class.forName("android.webkit.WebView");
					for (Method method : webViewClass.getDeclaredMethods()) {
						if (method.getName().equals("setFindIsUp")) {
							method.setAccessible(true);
							method.invoke(myContent[0], true);
							break;
						}
					}
				} catch (Exception e) {
				}
		    }
		    return false;
		  }
		});	
	container.addView(findBox);
	}
	
	    
	/**
	 * Maps the display rotation to a label; Display.getOrientation is the older name for
	 * getRotation. Any value other than 0, 90 or 180 degrees, that is ROTATION_270, gives "reverse
	 * landscape".
	 */
	public String getOrientation(Context context)
	{
		
	    String orientation = "portrait";
	    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    int rotation = windowManager.getDefaultDisplay().getOrientation();
	    switch (rotation) {
	        case Surface.ROTATION_0: 
	        	orientation="portrait";break;
	        case Surface.ROTATION_90: 
	        	orientation="landscape";break;
	        case Surface.ROTATION_180: 
	        	orientation="reverse portrait";break;
	        default: 
	        	orientation="reverse landscape";
	    }
	    return orientation;
	}
	
	int alturaAntigaDaWebView = 0;
	
	String orientacaoAntiga = "";
	
	/**
	 * Shared by the render task and its picture listener: reset to 0 for each render and
	 * incremented per picture; the offset is restored while it is 1 or 2.
	 */
	int nroDeVezesQuePasseiPeloPictureListener = 0;
	
}
