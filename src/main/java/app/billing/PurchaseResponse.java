/*
 * Holds a response code, a message and a purchase item list; the list reference is stored as
 * given, so later changes to it show through.
 */
package app.billing;

import java.util.List;

public final class PurchaseResponse {

    public final int responseCode;
    public final String message;
    public final List<PurchaseItem> items;

    public PurchaseResponse(int paramInt, String paramString, List<PurchaseItem> paramList)  {
        responseCode = paramInt;
        message = paramString;
        items = paramList;
    }


}
