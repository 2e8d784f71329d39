package br.com.jc.android.amigosecreto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.fragments.ListaPresentesFragment;
import br.com.jc.android.amigosecreto.models.Categorias;
import br.com.jc.android.amigosecreto.models.Lojas;

import butterknife.ButterKnife;

public class ListaPresentesActivity extends AppCompatActivity {

    /**
     * Key for the int list type that onCreate reads.
     */
    public static final String LIST_TYPE_EXTRA = "oxqminuweoqiuwe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_presentes);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();

        int type = i.getIntExtra(LIST_TYPE_EXTRA, -1);

        ListaPresentesFragment f = null;

        // type picks what the fragment gets: GIFTS_TYPE_STORE reads a Lojas.Loja extra,
        // GIFTS_TYPE_CATEGORY a Categorias.Categoria extra, GIFTS_TYPE_MINE nothing. Any other
        // value, including -1 when the extra is absent, leaves f null, so no fragment is added.
        if(type == ListaPresentesFragment.GIFTS_TYPE_STORE) {
            Lojas.Loja loja = (Lojas.Loja) i.getSerializableExtra(Lojas.Loja.class.getName());
            setTitle(loja.loj_descricao);
            f = ListaPresentesFragment.newInstance(type, loja);
        } else if(type == ListaPresentesFragment.GIFTS_TYPE_CATEGORY) {
            Categorias.Categoria cat = (Categorias.Categoria) i.getSerializableExtra(Categorias.Categoria.class.getName());
            setTitle(cat.seg_descricao);
            f = ListaPresentesFragment.newInstance(type, cat);
        } else if(type == ListaPresentesFragment.GIFTS_TYPE_MINE) {
            f = ListaPresentesFragment.newInstance(type);
        }

        // A recreated activity gets its fragment back from the saved state, so it is added only once.
        if(f != null && savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.activity_lista_presentes, f).commit();
            // Runs the add right away, so the fragment is attached before onCreate returns.
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
