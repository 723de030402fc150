package com.velvovik.mediation.core

/**
 * What an adapter returns for a load request; it loads through MediationAdLoaderWork (on the
 * calling thread) and/or MediationAdLoaderUI (on the main thread).
 */
interface MediationAdLoader
