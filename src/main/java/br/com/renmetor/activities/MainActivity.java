package br.com.renmetor.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import br.com.renmetor.R;
import br.com.renmetor.utils.Util;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {

	private AppBarConfiguration mAppBarConfiguration;

	// time escolhido pelo usuário
	private String aliasTime;

	// menu (DrawerLayout)
    private DrawerLayout mDrawerLayout;

	// verifica se o usuário apertou o botão voltar duas vezes em um tempo curto
	private long tempoBotaoVoltarPressionado;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // This must run before changeColor and changeTitle, which use getSupportActionBar.
        setSupportActionBar(toolbar);

		// navigation view
		NavigationView navigationView = findViewById(R.id.nav_view);

        // drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The listed destinations are top-level: on them the toolbar shows the drawer icon instead
        // of an up arrow, and setDrawerLayout lets that icon open the drawer.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_noticias, R.id.nav_jogos, R.id.nav_classificacao, R.id.nav_mural, R.id.nav_palpites, R.id.nav_time, R.id.nav_perfil, R.id.nav_sobre
        )
                .setDrawerLayout(mDrawerLayout)
                .build();

		// buscando navController
		NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
		// This binds to the action bar set above, so it must come after setSupportActionBar.
		NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
		NavigationUI.setupWithNavController(navigationView, navController);

		// verifica o time escolhido pelo usuário
        aliasTime = Util.getTime(MainActivity.this);
        
        // A null and an empty alias both mean no team is chosen. Only in that case is the team
        // screen opened instead of the drawer.
        if (aliasTime != null && !aliasTime.equals("")) {
        	// atualiza a cor de fundo da action bar
        	changeColor(aliasTime);
			// exibindo o menu para que o usuário tome ciência das opções
            mDrawerLayout.openDrawer(Gravity.START);
        }
        else {
        	// telefone sem time escolhido, a tela de time deve ser direcionada aqui
			navController.navigate(R.id.nav_time);
        }

		// inicializa o anuncio
		MobileAds.initialize(this);
        
        // evitar que a tela desligue enquanto o app estiver ativo
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
	public boolean onSupportNavigateUp() {
		NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
		// Up is handled by the nav graph first; the superclass handles it only when the graph
		// cannot go up.
		return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
	}

    /* -------------------------------------------------------------------------------------------*/
	/* Fecha o drawer (menu) se estiver aberto; senão exige pressionar voltar duas vezes para sair */
	/* -------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it and does not start the exit window.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
        	mDrawerLayout.closeDrawer(Gravity.START);
        } else {
        	// Two presses within 2000 ms exit. The field starts at 0, so the first press always
        	// shows the toast. A press at t=10000 stores 10000, and a second press before 12000
        	// finishes the activity. Any later press restarts the window.
        	if (System.currentTimeMillis() < (tempoBotaoVoltarPressionado + 2000)) {
        	    finish();
        	}
        	else {
        		tempoBotaoVoltarPressionado = System.currentTimeMillis();
        		Toast.makeText(this, "Pressione novamente para sair", Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    /* -------------------------------------------------------------------------------------------*/
	/* Altera a cor de fundo da action bar quando acessar um time específico */
	/* -------------------------------------------------------------------------------------------*/
    public void changeColor(String alias) {
        // The alias must be a key of Util.mapCoresTopo. Its value is used as a color resource id.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(Util.mapCoresTopo.get(alias))));
    }

    /* -------------------------------------------------------------------------------------------*/
	/* Altera título da action bar quando acessar um time específico */
	/* -------------------------------------------------------------------------------------------*/
    public void changeTitle(String alias) {
        // The title is the name mapped to the alias in Util.mapNomesTimes.
        getSupportActionBar().setTitle(Util.mapNomesTimes.get(alias));
    }
}
