/*
 * Declares two callbacks for showing and hiding an implementer's comment input.
 */
package com.module.news.detail;

public interface IAtlasComment {
   public void showCommentInput();

   public void hideCommentInput();
}
