/*
 * One licence as listed by the server.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Licença de vendedor ou gerente da conta, como listada pelo servidor ("licencas").
 */
public class Licenca {
    public String nome;
    public String email;
    public String nroLicenca;
    /** info_aparelho: aparelho em que a licença está ativa; vazio quando livre. */
    public String status;
    /** "V" vendedor; outro valor, gerente. */
    public String tipo;
    public AppDate validade;
    public String uid;

    /**
     * Every null argument is replaced, with "" for strings and a new AppDate for validade, so no
     * field is null right after construction.
     */
    public Licenca(String nome, String email, String nroLicenca, String status, String tipo, AppDate validade, String uid) {
        this.nome = nome == null ? "" : nome;
        this.email = email == null ? "" : email;
        this.nroLicenca = nroLicenca == null ? "" : nroLicenca;
        this.status = status == null ? "" : status;
        this.tipo = tipo == null ? "" : tipo;
        this.validade = validade == null ? new AppDate() : validade;
        this.uid = uid == null ? "" : uid;
    }
}
