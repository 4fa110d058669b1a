// Stand-in for the ad service's impression data (the FairBid SDK is not served): what the
// stand-in knows of a shown ad.
package com.fyber.fairbid.ads;

public class ImpressionData {
    private final PlacementType placementType;
    private final String placement;

    public ImpressionData(PlacementType placementType, String placement) {
        this.placementType = placementType;
        this.placement = placement;
    }

    public PlacementType getPlacementType() { return placementType; }
    public String getDemandSource() { return "stand-in"; }
    public String getRenderingSdk() { return "stand-in"; }
    public String getNetworkInstanceId() { return placement; }
    public double getNetPayout() { return 0.0; }
    public String getCurrency() { return "USD"; }

    public String getJsonString() {
        return String.format("{\"placement_type\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\"}",
                placementType, placement, getNetPayout(), getCurrency());
    }

    @Override public String toString() { return getJsonString(); }
}
