package com.fendabex.adiscope.reward;

/**
 * The reward of one shown video: its unit (type) and amount.
 */
public interface RewardItem {
    String getType();

    long getAmount();
}
