// Stand-in for Places (com.google.android.gms.location.places), written for this app, with only what the app calls.
package com.google.android.gms.location.places;

/**
 * Holds the type filter and country that a Builder sets, and build copies both into a filter whose
 * fields cannot change.
 */
public final class AutocompleteFilter {
    private final int typeFilter;
    private final String country;

    AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public String getCountry() {
        return country;
    }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
