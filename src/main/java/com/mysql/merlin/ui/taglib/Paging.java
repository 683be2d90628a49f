/*
 * Renders a paging bar as HTML for a list of records split into pages. The setters collect the
 * record count, current page, page size, target action and an optional link limit, and doEndTag
 * turns them into a "first to last of total" summary plus first, prev, numbered, next and last
 * links. The output is appended to the inherited contentBuffer, and each link points at the action
 * with a page query parameter. After each rendering, successful or not, the settable state is
 * cleared so the next use of the tag instance starts from defaults.
 */
package com.mysql.merlin.ui.taglib;

import com.mysql.merlin.ui.taglib.annotations.WidgetTagAttribute;

/**
 * Per-render state; the derived fields below are recomputed in doEndTag from numRecords,
 * currentPage and limit on every call.
 */
public class Paging extends WidgetBodyTagSupport  {
	private static final long serialVersionUID = 1L;
	
	private Integer numRecords;
    private Integer currentPage;
    private Integer previousPage;
    private Integer nextPage;
    private Integer firstPage;
    private Integer lastPage;
    private Integer numPages;
    
	private Integer firstRecord;
	private Integer lastRecord;

    private Integer limit;

    private boolean showFirstPage = false;
    private boolean showLastPage = false;
    private boolean showPreviousPage = false;
    private boolean showNextPage = false;
    private boolean showPaging = false;
    /**
     * Width of the numbered-link window; reset restores it to 10 after each render.
     */
    private Integer maxPages = 10;

	private String action;
	
    /**
     * Never changed here, so the built HTML is always written out.
     */
    private boolean printContents=true;

    @WidgetTagAttribute(
		description="Total records found",
		required=true
		)
    public void setNumRecords(String numRecords) {
        this.numRecords = findIntVal(numRecords);
    }

    @WidgetTagAttribute(
		description="Current page number",
		required=true
		)
    public void setCurrentPage(String currentPage) {
        this.currentPage = findIntVal(currentPage);
    }

    @WidgetTagAttribute(
		description="Max records displayed on a page",
		required=true
		)
    public void setLimit(String limit) {
        this.limit = findIntVal(limit);
    }
	@WidgetTagAttribute(
		description="Action to use to update page view",
		required=true
		)
	public void setAction(String action) {
		this.action = action;
	}


	@WidgetTagAttribute(
		description="Override for number of page links to display",
		required = false
		)
	public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
	}
    /**
     * Builds "basePath/action.action?page=N" for a page link; action must already be set, which
     * doEndTag checks first.
     */
    private String getPageUrl(int page) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(getBasePath()).append("/")
                 .append(action).append(".action")
                 .append("?page=").append(page);

        return urlBuffer.toString();
    }
	
	/**
	 * Clears the required inputs so a missing attribute on the next use is detected rather than
	 * silently reusing old values; the derived page numbers need no reset because doEndTag
	 * recomputes them before use.
	 */
	private void reset() {
	    numRecords = null;
	    currentPage = null;
        limit = null;
    	action = null;
        showFirstPage = false;
        showLastPage  = false;
        showPreviousPage = false;
        showNextPage = false;
        showPaging = false;
        maxPages = 10;
    }		
   	@Override
    public int doEndTag() {
		// The validation exceptions are caught below and rethrown as RuntimeException with the
		// same message, after reset.
		try {
		    if (numRecords == null) {
                throw new Exception("You must set the number of records found");
		    } else if (currentPage == null) {
                throw new Exception("You must set the current page");
            } else if (limit == null) {
                throw new Exception("You must set the number of records shown per page");
            } else if (action == null) {
                throw new Exception("You must set the action used for page update");
            }
			// With zero records the summary shows "0 to 0" instead of computing a first record
			// from the page number.
			if (numRecords.equals(0)) {
                firstRecord=0;
                lastRecord=0;
            } else {
                // Example: currentPage 3, limit 10, numRecords 25 gives firstRecord 21 and
                // lastRecord min(30, 25) = 25.
                firstRecord=(currentPage - 1) * limit + 1;
                lastRecord=Math.min(firstRecord + limit -1, numRecords);
            }

            if (numRecords.equals(0)) {
                numPages = 1;
            } else {
                // Float division so a partial last page counts: 25 records at limit 10 gives
                // ceil(2.5) = 3 pages.
                numPages = (int) Math.ceil((float) numRecords/limit);
            }

            // The "first" link only appears from page 3 on, since on page 2 the "prev" link
            // already leads to page 1.
            if (currentPage > 2) {
                showFirstPage = true;
            }

            if (currentPage > 1) {
                showPreviousPage = true;
                previousPage = currentPage - 1;
            }


            if (currentPage < numPages) {
                showNextPage = true;
                nextPage = currentPage + 1;
            }

            // Likewise "last" is hidden on the second-to-last page, where "next" already reaches
            // it.
            if (currentPage < (numPages - 1)) {
                showLastPage = true;
            }

            // Centers a window of maxPages links on the current page. Example: 25 pages, maxPages
            // 10, page 12 gives 8..17; page 24 gives 20, which would end past 25, so the window
            // shifts to 16..25.
            if (numPages > maxPages) {
                firstPage = Math.max(currentPage - (maxPages/2) + 1, 1);
                if ((firstPage + maxPages - 1) > numPages) {
                    firstPage = numPages - maxPages + 1;
                    lastPage = numPages;
                } else {
                    lastPage = firstPage + maxPages - 1;
                }
            } else {
                firstPage = 1;
                lastPage = numPages;
            }
			
			// A single page gets only the record summary, with no links.
			if (numPages > 1) {
				showPaging = true;
			}
			
			contentBuffer.append("<div class=\"paging\">");
			
			contentBuffer.append("[ ")
						.append("<span class=\"pagingHighlight\">")
						.append(firstRecord).append(" to ").append(lastRecord)
						.append("</span>").append(" of ").append(numRecords)
						.append(" ]");
			
			if (showPaging) {
				contentBuffer.append("<span class=\"pagingLinks\">");
					
				if (showFirstPage) {
					contentBuffer.append("<a href=\"").append(getPageUrl(1))
                        .append("\" class=\"pagingLeftLink\">")
						.append("&laquo; first").append("</a>");
				}

				if (showPreviousPage) {
					contentBuffer.append("<a href=\"").append(getPageUrl(previousPage))
                        .append("\" class=\"pagingLeftLink\">")
						.append("&laquo; prev").append("</a>");
				}
					
				for (int i=firstPage; i<=lastPage; i++) {
					// The current page is shown as plain text, not a link.
					if (currentPage.equals(i)) {
						contentBuffer.append("<span class=\"pagingLink\">")
							.append(i).append("</span>");
					} else {
						contentBuffer.append("<a href=\"").append(getPageUrl(i))
							.append("\" class=\"pagingLink\">")
							.append(i).append("</a>");
					}
				}
					
				if (showNextPage) {
					contentBuffer.append("<a href=\"").append(getPageUrl(nextPage))
						.append("\" class=\"pagingRightLink\">")
						.append("next &raquo;").append("</a>");
				}
					
				if (showLastPage) {
					contentBuffer.append("<a href=\"").append(getPageUrl(numPages))
                        .append("\" class=\"pagingRightLink\">")
                        .append("last &raquo;").append("</a>");
				}
					
				contentBuffer.append("</span>");
			}
					
			contentBuffer.append("</div>");
			
			// Reset happens before writing, so the buffer content is already complete.
			reset();
			
            if (printContents) {
                writeContents();
            }

		} catch (Exception e) {
			reset();
			throw new RuntimeException(e.getMessage(), e);
		}
		
		return EVAL_PAGE;
	}

}
