/*
 * Shows a single fixed screen by inflating the activity_aviso_sem_espaco layout when the activity
 * is created, with no other behavior.
 */
package com.lannotro.vendas.download;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

public class AvisoSemEspacoActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_sem_espaco);
    }
}
