package com.zj.public_lib.utils.theme;

/**
 * <pre>
 *     desc   : 动态换肤接口
 * </pre>
 */

public interface Tintable {

  /**
   * Implementers reapply their theme colours whenever this is called.
   */
  void tint();
}
