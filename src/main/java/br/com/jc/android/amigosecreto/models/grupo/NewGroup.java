/*
 * Flat request body for creating or editing a group. Its fields are copied one by one from a
 * fetched Grupo's dados, so Gson can send it as JSON.
 */
package br.com.jc.android.amigosecreto.models.grupo;

import br.com.jc.android.amigosecreto.models.BaseModel;
import br.com.jc.android.amigosecreto.models.Grupo;

public class NewGroup extends BaseModel {
    public String id_grupo;
    public String nome;
    public int valor_minimo;
    public int valor_maximo;
    public String data_sorteio;
    public String data_evento;
    public String horario_evento;
    public String local_evento;
    public String sorteado;
    public String moderador;
    public String token_grupo;
    public String aprovado;

    /**
     * Leaves all fields null or zero, for filling in by hand.
     */
    public NewGroup(){}

    /**
     * A null group leaves the fields at their defaults. A non-null group whose dados is null
     * throws NullPointerException on the first read. local_evento takes dados.local and id_grupo
     * takes dados.id.
     */
    public NewGroup(Grupo mGroup) {
        if (mGroup != null) {
            this.id_grupo = mGroup.dados.id;
            this.nome = mGroup.dados.nome;
            this.valor_minimo = mGroup.dados.valor_minimo;
            this.valor_maximo = mGroup.dados.valor_maximo;
            this.data_sorteio = mGroup.dados.data_sorteio;
            this.data_evento = mGroup.dados.data_evento;
            this.horario_evento = mGroup.dados.horario_evento;
            this.local_evento = mGroup.dados.local;
            this.sorteado = mGroup.dados.sorteado;
            this.moderador = mGroup.dados.moderador;
            this.token_grupo = mGroup.dados.token_grupo;
            this.aprovado = mGroup.dados.aprovado;
        }
    }
}
