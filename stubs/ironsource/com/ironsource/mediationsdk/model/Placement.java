/* Stand-in for the IronSource ads SDK's rewarded-video placement. */
package com.ironsource.mediationsdk.model;

/**
 * Empty, unlike the SDK's Placement, which carries the reward name and amount.
 */
public class Placement {
}
