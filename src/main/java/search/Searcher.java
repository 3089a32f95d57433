/*
 * Declares one search operation that turns a SearchQuery into a list of SearchResult items.
 */
package search;

import java.util.List;

import query.SearchQuery;
import result.SearchResult;

public interface Searcher {
    List<SearchResult> search(SearchQuery searchQuery);
}
