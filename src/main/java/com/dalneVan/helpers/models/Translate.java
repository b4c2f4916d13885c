package com.dalneVan.helpers.models;

/**
 * The translate service's reply: {"result": "..."}.
 */
public class Translate {

    private String result;

    public String getResult() {
        return result;
    }
}
