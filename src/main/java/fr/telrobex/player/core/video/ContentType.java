/*
 * Content types carrying an integer code; DEFAULT, with code 0, is the only one.
 */
package fr.telrobex.player.core.video;

public enum ContentType {
  DEFAULT(0);

  private int code;

  ContentType(int pCode) {
    code = pCode;
  }
}
