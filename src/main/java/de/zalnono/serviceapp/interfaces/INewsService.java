/*
 * Delivers a News list through ICallback's onResult, or onError on failure.
 */
package de.zalnono.serviceapp.interfaces;

import de.zalnono.serviceapp.models.News;

import java.util.List;

public interface INewsService {
    void news(ICallback<List<News>> callback);
}
