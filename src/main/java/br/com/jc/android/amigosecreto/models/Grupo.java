/*
 * Gson-mapped group record: Grupo wraps one GrupoDados in its dados field. GrupoDados keeps each
 * JSON key under the same field name, with the group's id and token, name, place, event date and
 * time, draw date, moderator id and name, participant count and the sorteado and aprovado flags as
 * strings. Only valor_minimo and valor_maximo are ints, so those two keys must hold numbers.
 */
package br.com.jc.android.amigosecreto.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que descreve um grupo
 */
public class Grupo implements Serializable
{
    public static class GrupoDados implements Serializable
    {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("token_grupo")
        public String token_grupo;

        @Expose
        @SerializedName("nome")
        public String nome;

        @Expose
        @SerializedName("local")
        public String local;

        @Expose
        @SerializedName("data_evento")
        public String data_evento;

        @Expose
        @SerializedName("horario_evento")
        public String horario_evento;

        @Expose
        @SerializedName("data_sorteio")
        public String data_sorteio;

        /**
         * Whole-number value, matching the whole-real prices chosen in the fragment.
         */
        @Expose
        @SerializedName("valor_minimo")
        public int valor_minimo;

        @Expose
        @SerializedName("valor_maximo")
        public int valor_maximo;

        @Expose
        @SerializedName("moderador")
        public String moderador;

        @Expose
        @SerializedName("nome_moderador")
        public String nome_moderador;

        @Expose
        @SerializedName("total_participantes")
        public String total_participantes;

        @Expose
        @SerializedName("sorteado")
        public String sorteado;

        @Expose
        @SerializedName("aprovado")
        public String aprovado;
    }

    public GrupoDados dados;
}
