package query;

/** What a Searcher looks for. */
public class SearchQuery {
}
