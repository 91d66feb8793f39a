/*
 * Carries one integer view type, normally one of the seven TYPE_ constants, which separate header
 * rows, item rows and a footer row.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

public  class PizzaHeaderModel{

    public static final int TYPE_HEADER_BORDA = 1;
    public static final int TYPE_HEADER_MASSA = 2;
    public static final int TYPE_HEADER_RECHEIO = 3;
    public static final int TYPE_BORDA = 4;
    public static final int TYPE_MASSA = 5;
    public static final int TYPE_RECHEIO = 6;
    public static final int TYPE_FOOTER = 7;

    /**
     * transient keeps this field out of Java serialization. Its default of 0 matches none of the
     * constants until setViewType is called.
     */
    private transient int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
