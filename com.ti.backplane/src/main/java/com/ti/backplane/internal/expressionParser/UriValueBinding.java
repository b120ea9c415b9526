/*
 * Parses binding expressions over value bindings and caches each parsed subexpression in the
 * backplane under its own text. The nested Factory sets up brace pairs and operator groups and
 * tries the literal forms in a fixed order. When a backplane is given, it reuses a value binding
 * already stored for the same text, or else wraps the parse result in an adapter. At bind time the
 * adapter looks up its text with spaces outside quotes removed. Only on a miss does it bind the
 * wrapped value and store the result. Plain identifiers bind by name through the context's binding
 * provider.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;

public class UriValueBinding extends AbstractUriBinding<IBindValue> implements IUriValue {

    protected static class Factory extends AbstractUriBinding.Factory<IBindValue, IUriValue> {

        protected Factory() {
            addBraces("[", "]");
            addBraces("'", "'");
            addOperatorFactory(ConditionalOperator.factory);
            addOperatorFactory(LogicalOrOperator.factory);
            addOperatorFactory(LogicalAndOperator.factory);
            addOperatorFactory(new OperatorList<IBindValue, IUriValue>(EqualsOperator.factory, NotEqualsOperator.factory));
            addOperatorFactory(new OperatorList<IBindValue, IUriValue>(GreaterThanOrEqualsOperator.factory,
                    LessThanOrEqualsOperator.factory, GreaterThanOperator.factory, LessThanOperator.factory));
            addOperatorFactory(new OperatorList<IBindValue, IUriValue>(AdditionOperator.factory, SubtractionOperator.factory));
            addOperatorFactory(new OperatorList<IBindValue, IUriValue>(MultiplicationOperator.factory, DivisionOperator.factory,
                    RemainderOperator.factory));
            addOperatorFactory(new OperatorList<IBindValue, IUriValue>(NegationOperator.factory, ArithmeticNotOperator.factory,
                    LogicalNotOperator.factory));
            addOperatorFactory(ArrayOperator.factory);
            addOperatorFactory(FileExistsOperator.factory);
            addOperatorFactory(QOperator.factory);
        }

        protected IUriValue bindValue(String identifier) {
            return new UriValueBinding(identifier);
        }

        /**
         * Tries array, number, boolean, then string parsing and keeps the first non-null result;
         * text that matches none of them throws rather than returning null.
         */
        protected IUriValue parseLiteralOperand(String operand) throws UriParseException {
            IUriValue result = ArrayLiteral.parseLiteralOperand(operand);
            if (result == null)
                result = NumberLiteral.parseLiteralOperand(operand);
            if (result == null)
                result = BooleanLiteral.parseLiteral(operand);
            if (result == null)
                result = StringLiteral.parseLiteralOperand(operand);
            if (result == null)
                throw new UriParseException("To be honest, I was expecting \"" + operand
                        + "\" to be a number, true, false, or to be enclosed in single quotes like '<string>'"
                        + " or array delimiters like \"{a;b;c}\".");
            return result;
        }

        /**
         * Uses the same order as parseLiteralOperand but returns null when nothing matches, so the
         * caller decides how to treat the text.
         */
        protected IUriValue parseLiteral(String uri) throws UriParseException {
            IUriValue result = ArrayLiteral.parseLiteral(uri);
            if (result == null)
                result = NumberLiteral.parseLiteral(uri);
            if (result == null)
                result = BooleanLiteral.parseLiteral(uri);
            if (result == null)
                result = StringLiteral.parseLiteral(uri);
            return result;
        }

        public IUriValue parseExpression(String uri, boolean readOnly, int leftPrecedence,
                AbstractBindProvider backplane) throws UriParseException {
            // A null or empty expression is rejected before any backplane lookup.
            if (uri == null || uri.length() == 0) {
                throw new UriParseException("Empty param");
            }

            // A binding already stored under the exact text skips parsing. A stored binding that
            // is not a value binding is an error.
            if (backplane != null) {
                IBind binding = backplane.findBinding(uri);
                if (binding != null) {
                    if (binding instanceof IBindValue) {
                        return new UriSubExpressionAdapter(uri, new UriSubExpressionBinding((IBindValue)binding));
                    }
                    // The helper throws its own UriParseException carrying the composed message.
                    throw new UriParseException(composeInvalidSubExpressionErrMsg(uri));
                }
            }

            IUriValue result = super.parseExpression(uri, readOnly, leftPrecedence, backplane);

            // The result is wrapped only when a backplane is present, so that binding it later
            // goes through the backplane cache.
            if (result != null && backplane != null) {
                result = new UriSubExpressionAdapter(uri, result);
            }

            return result;            
        }

        /**
         * Applies the same lookup as parseExpression to an operand that is already parsed; with no
         * backplane the operand is returned unchanged.
         */
        public IUriValue registerSubExpression(IUriValue operand, String uri, 
                AbstractBindProvider backplane) throws UriParseException {
            if (backplane != null) {
                IBind binding = backplane.findBinding(uri);
                if (binding != null) {
                    if (binding instanceof IBindValue) {
                        return new UriSubExpressionAdapter(uri, new UriSubExpressionBinding((IBindValue)binding));
                    }
                    throw new UriParseException(composeInvalidSubExpressionErrMsg(uri));
                }
                return new UriSubExpressionAdapter(uri, operand);
            }
            return operand;
        }
    }
    
    /**
     * Ties a parsed value to its source text so that bind can find or store the binding in the
     * backplane under that text.
     */
    private static class UriSubExpressionAdapter implements IUriValue {
        
        private IUriValue subExpressionValue;
        private String subExpression;
        
        public UriSubExpressionAdapter(String uri, IUriValue value) {
            subExpressionValue = value;
            subExpression = uri;
        }

        /**
         * Needs a context whose backplane is non-null. An existing value binding under the
         * space-stripped key is returned as is. An existing binding of another type yields null.
         */
        public IBindValue bind(IBindingContext context) {
            AbstractBindProvider backplane = context.getBackplane();
            String key = removeSpaces(subExpression);
            IBind result = backplane.findBinding(key);
            if (result == null) {
                // On a miss the wrapped value is bound and stored; a null binding is neither
                // stored nor cached, so the next call binds again.
                IBindValue newBinding = subExpressionValue.bind(context);
                if (newBinding != null) {
                    backplane.putBinding(key, newBinding);
                    return newBinding;
                }
            }
            else if (result instanceof IBindValue) {
                return (IBindValue)result;
            }
            return null;
        }

        public String toOperandText() {
            // Falls back to the raw text when the wrapped value gives null, as
            // UriSubExpressionBinding always does.
            String result = subExpressionValue.toOperandText();
            return result == null ? subExpression : result;
        }

        public String toString() {
            String result = subExpressionValue.toString();
            return result == null ? subExpression : result;
        }
        
        /**
         * Removes spaces except those between single quotes. For "x == 'a b'" the scan appends "x"
         * and "==", skips to the closing quote, then appends the rest, giving "x=='a b'".
         */
        private static String removeSpaces(String uri) {
            // Stays null when no space is removed, so the original string is returned without
            // copying.
            StringBuilder result = null;
            
            // Do not remove spaces inside quotes
            int pos = uri.indexOf(' ');
            int prevPos = 0;
            if (pos > 0) {
                int quote = uri.indexOf('\'');
                while (pos > 0) {
                    // When a quote opens before the current space, the scan jumps to the closing
                    // quote and moves pos past every space inside it.
                    while (quote < pos && quote >= 0) {
                        quote = uri.indexOf('\'', quote + 1);
                        while (quote > pos && pos > 0) {
                            pos = uri.indexOf(' ', pos + 1);
                        }
                        if (quote > 0)
                            quote = uri.indexOf('\'', quote + 1);
                    }
                    if (pos > 0) {
                        if (result == null)
                            result = new StringBuilder();
                        result.append(uri.substring(prevPos, pos));
                        prevPos = pos + 1;
                        pos = uri.indexOf(' ', prevPos);
                    }
                }
                // Appends the tail after the last removed space; prevPos is still 0 only when
                // nothing was removed.
                if (prevPos > 0)
                    result.append(uri.substring(prevPos));
            }
            return result == null ? uri : result.toString();
        }
    }
    
    /**
     * Wraps a binding already found in the backplane and returns it from every bind; its null
     * texts make the adapter fall back to the raw text.
     */
    private static class UriSubExpressionBinding implements IUriValue {
        
        private IBindValue subExpressionBinding;
        
        public UriSubExpressionBinding(IBindValue existingBinding) {
            subExpressionBinding = existingBinding;
        }

        public IBindValue bind(IBindingContext context) {
            return subExpressionBinding;
        }

        public String toOperandText() {
            return null;
        }

        public String toString() {
            return null;
        }
    }

    static IUriBindingFactory<IUriValue> factory = new Factory();

    UriValueBinding(String identifier) {
        super(identifier);
    }

    /**
     * Resolves the identifier through the context's binding provider; a missing binding or one
     * that is not a value binding yields null.
     */
    public IBindValue bind(IBindingContext context) {
        IBind result = context.getBindingProvider().getBinding(identifier);
        if (result instanceof IBindValue) {
            return (IBindValue)result;
        }
        return null;
    }

    /**
     * Always throws, so the declared String return is never produced.
     */
    static String composeInvalidSubExpressionErrMsg(String uri) throws UriParseException {
        StringBuilder msg = new StringBuilder();
        msg.append("The sub expression \"");
        msg.append(uri);
        msg.append("\" does not evaluate to a value binding.  To be honest"
                + ", this looks like a programmers error.  Sorry.\"");
        throw new UriParseException(msg.toString());        
    }
}
