/*
 * The class has no constructor and every field starts as an empty string, so a field is null only
 * if it is assigned null. Callers read and write the fields directly.
 */
package app.sales.db;

/**
 * Resultado da consulta de CNPJ (campos com os nomes das chaves do JSON do servidor) ou os dados
 * digitados no cadastro rápido de empresa. Todos os campos começam vazios.
 */
public class CnpjResult {
    public String status = "";
    public String message = "";
    public String cnpj = "";
    public String nome = "";
    public String fantasia = "";
    public String telefone = "";
    public String situacao = "";
    public String abertura = "";
    public String email = "";
    public String cep = "";
    public String bairro = "";
    public String logradouro = "";
    public String numero = "";
    public String complemento = "";
    public String municipio = "";
    public String uf = "";
    /** Tipo de documento (CNPJ/CPF) escolhido no cadastro. */
    public String tipoDoc = "";
}
