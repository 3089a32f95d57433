package result;

/** One hit of a search. */
public class SearchResult {
}
