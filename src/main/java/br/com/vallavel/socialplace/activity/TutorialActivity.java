/*
 * Shows three fixed tutorial pages in a ViewPager with a circle indicator and back, next and skip
 * buttons. It moves to the next page on its own after five seconds without a page change. One
 * handler and one shared runnable drive that auto-advance: idle scroll states and lifecycle events
 * post it, settling scrolls and pause or destroy cancel it. Leaving the tutorial through skip or
 * next on the last page clears the first-time flag, then opens the main screen with the launch
 * extras.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentTutorial;
import br.com.vallavel.socialplace.models.PaginaTutorial;

import com.eftimoff.viewpagertransformers.TabletTransformer;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class TutorialActivity extends AppCompatActivity {

	ViewPager        viewpager;
	Button           btnProximo, btnVoltar, btnPular;
	private static final int TIME_SWITCH_PAGER_AUTO = 3000;
	/**
	 * Multiplied by 1000 at each use, so the auto-advance delay is 5000 ms.
	 */
	private static final int SEGUNDOS_SEM_ALTERAR = 5;
	Handler                  parouDeAlterarTutorialHandler = new Handler();
	/**
	 * A single shared instance, so that removeCallbacks cancels exactly the posts made for
	 * auto-advance.
	 */
	Runnable                 parouDeAlterarTutorialRunnable = new Runnable() {
		@Override
		public void run() {
			goToNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		List<PaginaTutorial> paginasTutorial = new ArrayList<>();
		paginasTutorial.add(new PaginaTutorial(R.drawable.ic_sp_tutorial_a, "Delivery"));
		paginasTutorial.add(new PaginaTutorial(R.drawable.ic_sp_tutorial_b, "Comanda Fácil"));
		paginasTutorial.add(new PaginaTutorial(R.drawable.ic_sp_tutorial_e, "Delivery Supermercado"));

		// The adapter reads the list captured above, so list order is page order and the count is
		// 3.
		FragmentPagerAdapter adapterViewPager = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return FragmentTutorial.newInstance(paginasTutorial.get(position));
			}

			@Override
			public int getCount() {
				return paginasTutorial.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return paginasTutorial.get(position).getTitle();
			}
		};

		viewpager = (ViewPager) findViewById(R.id.vpPager);
		CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

		viewpager.setAdapter(adapterViewPager);
		viewpager.setPageTransformer(true, new TabletTransformer());
		indicator.setViewPager(viewpager);

		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Reaching idle, including after an auto-advance, schedules the next step, which
				// keeps the slideshow running. Settling cancels it, and the dragging state changes
				// nothing.
				if (state == ViewPager.SCROLL_STATE_IDLE) {  //0
					parouDeAlterarTutorialHandler.postDelayed(parouDeAlterarTutorialRunnable, SEGUNDOS_SEM_ALTERAR * 1000);
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) { //2
					parouDeAlterarTutorialHandler.removeCallbacks(parouDeAlterarTutorialRunnable);
				}
			}
		});

		btnVoltar = (Button) findViewById(R.id.btn_anterior);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing on the first page.
				if (viewpager.getCurrentItem() > 0) {
					viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
				}
			}
		});

		btnProximo = (Button) findViewById(R.id.btn_proximo);
		btnProximo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNext();
			}
		});

		btnPular = (Button) findViewById(R.id.btn_pular);
		btnPular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});

		// This first post is cancelled and reposted by onResume, so after resume exactly one
		// advance is pending.
		parouDeAlterarTutorialHandler.postDelayed(parouDeAlterarTutorialRunnable, SEGUNDOS_SEM_ALTERAR * 1000);
	}

	private void goToNext() {
		// With 3 pages, index 0 goes to 1 and 1 goes to 2; at index 2 the tutorial ends and the
		// main screen opens.
		if (viewpager.getCurrentItem() < (viewpager.getAdapter().getCount() - 1)) {
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
		} else {
			goToMainActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		parouDeAlterarTutorialHandler.removeCallbacks(parouDeAlterarTutorialRunnable);
		parouDeAlterarTutorialHandler.postDelayed(parouDeAlterarTutorialRunnable, SEGUNDOS_SEM_ALTERAR * 1000);
	}

	@Override
	protected void onPause() {
		// Cancelled so the pager does not advance or finish while the screen is not visible.
		parouDeAlterarTutorialHandler.removeCallbacks(parouDeAlterarTutorialRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		parouDeAlterarTutorialHandler.removeCallbacks(parouDeAlterarTutorialRunnable);
		super.onDestroy();
	}

	private void goToMainActivity() {
		// Clearing the flag makes Splash send the user to the main screen on later launches.
		SocialPlaceApp.getGlobalContext().saveFirstTimeAppOpened(false);
		Intent it = new Intent(TutorialActivity.this, ActivityMain.class);
		// Passes along the extras Splash forwarded, such as push data.
		it.putExtras(getIntent());
		startActivity(it);
		finish();
	}


}
