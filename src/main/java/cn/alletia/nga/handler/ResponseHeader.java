package cn.alletia.nga.handler;

/**
 * The message bus filter: a handler registered with it receives the messages with this what.
 */
public class ResponseHeader {
  private int what;

  /**
   * what stays 0, so this filter accepts only what 0 until setWhat.
   */
  public ResponseHeader() {
  }

  public ResponseHeader(int what) {
    this.what = what;
  }

  public void setWhat(int what) {
    this.what = what;
  }

  public int getWhat() {
    return what;
  }

  public boolean accepts(int what) {
    return this.what == what;
  }
}
