/*
 * Row of rotas, a visit route. It carries two counters that the routes screen fills in.
 */
package app.sales.db;

/**
 * Rota de visitas (tabela rotas).
 */
public class Rota {
    public long id;
    public long userId;
    public String description = "";
    public int order;
    /**
     * Defaults mark a new route as active ("S") and not in quick access ("N").
     */
    public String active = "S";
    public String requestStartEnd = "";
    public int geofenceRadius;
    public String quickAccess = "N";
    public String sidRota = "";
    public String sidAg = "";
    public String sidAt = "";
    public String rev = "";
    /** Contagens calculadas pela tela de rotas, não gravadas. */
    public int totalCount;
    public int visitedCount;

    @Override
    public String toString() {
        return description;
    }
}
