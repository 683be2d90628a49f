package com.mysql.etools.scratch.pom.hib;

import com.mysql.util.Str;

import java.util.List;

import org.hibernate.Query;

/**
 * Basic implementation of an expression evaluator.
 */
public class HibExpressionEvaluator {
    
    /**
     * Executes arbitrary (*and vulnerable/hackable*) sql using hibernate
     */
    private final HibernateExecutor he;
    /**
     * Used for string replacement in expressions.
     */
    private final Str str;
    
    /**
     * Create a new expression evaluator with handle to tx-based hibernate manager
     * @param he
     */
    public HibExpressionEvaluator(HibernateExecutor he, Str str) {
        this.he = he;
        this.str = str;
    }//constructor
    
    /**
     * Uses our created object to evaluate the given expression and return a boolean value
     * as the result.
     * @param expression String to evaluate: "5 > 3"
     * @return boolean value of the evaluated expression.
     */
    public boolean evaluateBooleanExpression(String expression) {
        Double result = evaluateDoubleExpression(expression);
        if (result.isNaN()) {
            return false;
        }//if
        return result.doubleValue() != 0.0;
    }//evaluateBooleanExpression
    
    /**
     * Return an arbitrary double result from the given expression.
     * @param expression SQL expression to evaluate: "3 -4 -1"
     * @return the result of the expression or NaN if the result is null {@link Double}.
     */
    public Double evaluateDoubleExpression(String expression) {
        expression = str.replace(expression, "==", "=");
        final String sql = "SELECT ("+expression+")";
        try {
            HibernateAction<Double> doubleValueExpression = new HibernateAction<Double>(){
                public Double execute(TransactionContext context) {
                    Query query = context.session().createSQLQuery(sql);
                    @SuppressWarnings("unchecked")
                    List<Number> results = query.list();
                    Number number = results.get(0); //SQL returns 1 row
                    if (number == null) {
                        return Double.NaN;
                    } else {
                        return number.doubleValue(); //Cast the single cell
                    }//else
                }//execute
            };//HibernateAction
            return he.asTransaction(doubleValueExpression).doubleValue();
        } catch (RuntimeException e) {
            throw new RuntimeException("SQL: "+sql+": "+e.getMessage(), e);
        }//catch
    }//evaluateDoubleExpression
    
}//HibExpressionEvaluator
