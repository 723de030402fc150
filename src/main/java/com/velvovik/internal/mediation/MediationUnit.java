/*
 * A group of MediationBid entries that can be edited, ordered, read by index and asked for a
 * winning bid, with MainAdAdapterHolder loaders registering against it. ScreenAdSelectTask treats
 * a null pickWinner as no bid.
 */
package com.velvovik.internal.mediation;

import com.velvovik.mediation.DebugUnit;

public interface MediationUnit extends DebugUnit {
    void add(MediationBid bid);
    
    void setEnabled(MediationBid bid, boolean enabled);
    
    MediationBid pickWinner();
    
    void replace(MediationBid oldBid, MediationBid newBid);
    
    void sort();
    
    void clear();
    
    MediationBid getFirst();
    
    MediationBid getAt(int index);
    
    int getCount();
    
    boolean isEmpty();

    void addLoader(MainAdAdapterHolder loader);
    
    void removeLoader(MainAdAdapterHolder loader);
    
}
