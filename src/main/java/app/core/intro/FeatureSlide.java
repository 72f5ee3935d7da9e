/*
 * Supplies the second intro slide's fixed image, title and two description strings by overriding
 * the IntroSlide resource getters, and keeps no state.
 */
package app.core.intro;

import com.lannotro.vendas.global.R;

/**
 * Second intro slide: what the app does (reports in the side menu, catalogues sent to customers).
 */
public class FeatureSlide extends IntroSlide {

    public FeatureSlide() {
    }

    @Override
    public int imageRes() {
        return R.drawable.painel_visao_geral_grafico;
    }

    @Override
    public int titleRes() {
        return R.string.relatorios;
    }

    @Override
    public int[] descriptionRes() {
        // A new array is built on every call, with the reports text first.
        return new int[] {
                R.string.acesse_o_menu_lateral_e_utilize_os_relatorios_disponiveis_de_vendas_produtos_estoque_inventario_e_comissoes,
                R.string.envie_catalogo_de_produtos_tabelas_de_precos_ou_arquivos_para_seus_clientes };
    }
}
