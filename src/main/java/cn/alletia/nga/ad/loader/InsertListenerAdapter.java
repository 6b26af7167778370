package cn.alletia.nga.ad.loader;

/**
 * Turns insert plugin callbacks into bus messages for the owning loader.
 */
final class InsertListenerAdapter extends BannerListenerAdapter {
    /**
     * Adds nothing; the constructor only narrows the processor to InsertProcessor.
     */
    InsertListenerAdapter(InsertProcessor processor) {
        super(processor);
    }
}
