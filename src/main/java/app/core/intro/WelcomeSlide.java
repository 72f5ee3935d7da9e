/*
 * Supplies the first intro slide's image, the app name as title and one description line, all laid
 * out by IntroSlide.
 */
package app.core.intro;

import com.lannotro.vendas.global.R;

/**
 * First intro slide: the app's name and what it is for.
 */
public class WelcomeSlide extends IntroSlide {

    public WelcomeSlide() {
    }

    @Override
    public int imageRes() {
        return R.drawable.img_venda;
    }

    @Override
    public int titleRes() {
        return R.string.app_name;
    }

    @Override
    public int[] descriptionRes() {
        return new int[] { R.string.controle_de_financas_e_vendas };
    }
}
