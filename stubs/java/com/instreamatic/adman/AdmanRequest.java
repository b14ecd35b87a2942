// Stand-in for the Instreamatic Adman SDK (com.instreamatic.adman), not served at all. It loads no ad: a preload or
// play answers AdmanEvent NONE (no ad for the request) on the main looper.
package com.instreamatic.adman;

/**
 * What ads to ask for: the site, the region and the kind of ad.
 */
public final class AdmanRequest {

    public final int siteId;
    public final Region region;
    public final Type type;

    private AdmanRequest(int siteId, Region region, Type type) {
        this.siteId = siteId;
        this.region = region;
        this.type = type;
    }

    /**
     * Builds an AdmanRequest.
     */
    public static final class Builder {

        private int siteId;
        private Region region = Region.GLOBAL;
        private Type type;

        public Builder setSiteId(int siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest(siteId, region, type);
        }
    }
}
