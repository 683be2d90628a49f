/*
 * Renders a sortable column header as a link whose body is the tag's body text. The link targets
 * the action with the column as a query parameter, and when this column is the current primary
 * sort an up or down arrow image precedes the text, chosen by the descending flag. doEndTag works
 * out the primary-sort state, writes the link, and always resets its fields afterwards.
 */
package com.mysql.merlin.ui.taglib;

import com.mysql.merlin.ui.taglib.annotations.WidgetTagAttribute;

public class SortColumn extends WidgetBodyTagSupport  {
	private static final long serialVersionUID = 1L;
	
	private String column;
	private String primarySort;
	private boolean isPrimarySort;
    private boolean isPrimarySortDesc;
	private boolean isDesc;
	
	private String action;
	
	@WidgetTagAttribute(
		description="Action to use to update page view",
		required=true
		)
	public void setAction(String action) {
		this.action = action;
	}
	
	@WidgetTagAttribute(
		description="Column identifier for lookup of sort key",
		required=true
		)
	public void setColumn(String column) {
		this.column = column;
	}

    @WidgetTagAttribute(
		description="What is the current primary sort?",
		required=true
    )
	public void setPrimarySort(String primarySort) {
		// The attribute is resolved through the inherited findStringVal before being compared with
		// column in doEndTag.
		this.primarySort = findStringVal(primarySort);
	}

    @WidgetTagAttribute(
    	description="Is the primary sort descending?",
		required=true    
    )	
    public void setPrimarySortDesc(String isPrimarySortDesc) {
        this.isPrimarySortDesc = findBooleanVal(isPrimarySortDesc);
    }
	
	private String getSortUrl() {
        StringBuffer urlBuffer = new StringBuffer();

        urlBuffer.append(getBasePath()).append("/")
                .append(action).append(".action")
                .append("?column=").append(column);

        return urlBuffer.toString();

	}
	
	/**
	 * Returns an empty string for columns that are not the primary sort, so no image is emitted.
	 */
	private String getSortImage() {
		if (!isPrimarySort) {
			return "";
		} else {
            StringBuffer imgBuffer = new StringBuffer();
			String sortImage = isDesc ? "sortDown.gif" : "sortUp.gif";
			imgBuffer.append("<img src=\"").append(getBasePath())
				.append("/web/resources/images/").append(sortImage).append("\" /> ");
				
			return imgBuffer.toString();
		}
	}
	
	private void reset() {
		column = null;
		primarySort = null;
		isPrimarySort = false;
        isPrimarySortDesc = false;
		isDesc = false;
	}
		
   	@Override
    public int doEndTag() {
		try {
			// Only a column matching the primary sort takes the descending flag; other columns
			// keep isDesc false.
			if ((primarySort != null) && 
					column.equals(primarySort)) {
				isPrimarySort = true;
				
				isDesc = isPrimarySortDesc;
			}
					
			String bodyContents = bodyContent.getString();
		
			// An empty body renders nothing, but the finally block still resets the fields.
			if (bodyContents==null || bodyContents.length()==0) {
				return EVAL_PAGE;
			}
					
			contentBuffer.append("<a href=\"").append(getSortUrl())
						 .append("\">")
                         .append(getSortImage())
						 .append(bodyContents)
						 .append("</a>");
			writeContents();
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the page keeps rendering without this
			// header.
			e.printStackTrace();
		} finally {
            reset();
		}
		
		return EVAL_PAGE;
	}

}
