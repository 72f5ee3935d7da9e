/*
 * Activity that only displays the activity_aviso_nova_versao_online layout.
 */
package com.lannotro.vendas.drawer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

public class AvisoNovaVersaoOnlineActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_aviso_nova_versao_online);
  }

}
