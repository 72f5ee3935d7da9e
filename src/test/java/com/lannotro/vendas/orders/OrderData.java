/*
 * Test fixtures for the order tests. newInstall clears static state kept between tests. customer
 * and product save records through DatabaseHelper the way the register dialogs do, then reload
 * them, so callers see the stored ids and values.
 */
package com.lannotro.vendas.orders;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;

/** Input made for the order tests: customers and products saved the way the register screens save them. */
final class OrderData {

    private OrderData() {
    }

    /**
     * Forgets the database helper and the logged user that static fields keep from an earlier test
     * in the same JVM, so each test starts on a new install.
     */
    static void newInstall() {
        // The helper is closed before the field is cleared so its open database is released; the
        // next getInstance call then opens a new one.
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
        Customer.instance = null;
        AppUtils.cachedFlag = null;
    }

    /** A customer as AddEmpresaDialog saves it; {@code creditLimit} 0 means none. */
    static Company2 customer(String name, double creditLimit) {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Company2 c = new Company2();
        c.name = name;
        c.typeEmployer = "S";
        // The company code depends on whether the active profile has an agency, as in the register
        // dialog.
        c.reference = db.peekCompanyCode(AppUtils.getActiveProfile().hasAgency());
        c.creditLimit = creditLimit;
        db.save(c);
        // Reloaded by the id that save assigned, so values filled in by the database come back
        // too.
        return db.getEmpresa(c.companyId);
    }

    /** A product as AddProductDialog saves it. */
    static Product product(String ref, String name, double price, double cost, String barcode) {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Product p = new Product();
        p.reference = ref;
        p.description = name;
        p.salePrice = price;
        p.cost = cost;
        p.barcode = barcode;
        db.saveProduto(p, Boolean.FALSE);
        // Reloaded by the id assigned on save, like customer.
        return db.getProduct(p.id);
    }
}
