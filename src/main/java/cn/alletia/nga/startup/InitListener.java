package cn.alletia.nga.startup;

/**
 * The result of one init step.
 */
public interface InitListener {
    void onSuccess();

    /**
     * msg gives the reason the step failed.
     */
    void onFail(String msg);
}
