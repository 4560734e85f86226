/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.module.news.detail.model;

public interface IComicsDataLoadProgressListener
{
}
