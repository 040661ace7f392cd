/*
 * Stand-in for JOnAS's EJB-QL parse tree, which no registry serves: the node classes, their
 * visitor and no parser; a caller builds the tree.
 */
package org.objectweb.jonas_ejb.deployment.ejbql;

/**
 * Called back by each node's jjtAccept with the node's own type.
 */
public interface EJBQLVisitor {
    Object visit(SimpleNode node, Object data);

    Object visit(ASTAbstractSchemaName node, Object data);

    Object visit(ASTAggregateSelectExpression node, Object data);

    Object visit(ASTArithmeticExpression node, Object data);

    Object visit(ASTArithmeticFactor node, Object data);

    Object visit(ASTArithmeticTerm node, Object data);

    Object visit(ASTBetweenExpression node, Object data);

    Object visit(ASTBooleanExpression node, Object data);

    Object visit(ASTCmpPathExpression node, Object data);

    Object visit(ASTCollectionMemberDeclaration node, Object data);

    Object visit(ASTCollectionMemberExpression node, Object data);

    Object visit(ASTCollectionValuedPathExpression node, Object data);

    Object visit(ASTComparisonExpression node, Object data);

    Object visit(ASTConditionalExpression node, Object data);

    Object visit(ASTConditionalFactor node, Object data);

    Object visit(ASTConditionalTerm node, Object data);

    Object visit(ASTDatetimeExpression node, Object data);

    Object visit(ASTEJBQL node, Object data);

    Object visit(ASTEmptyCollectionComparisonExpression node, Object data);

    Object visit(ASTEntityBeanExpression node, Object data);

    Object visit(ASTFromClause node, Object data);

    Object visit(ASTFunctionsReturningNumerics node, Object data);

    Object visit(ASTFunctionsReturningStrings node, Object data);

    Object visit(ASTIdentificationVariable node, Object data);

    Object visit(ASTIdentifier node, Object data);

    Object visit(ASTInExpression node, Object data);

    Object visit(ASTInputParameter node, Object data);

    Object visit(ASTLikeExpression node, Object data);

    Object visit(ASTNullComparisonExpression node, Object data);

    Object visit(ASTOrderByClause node, Object data);

    Object visit(ASTOrderByItem node, Object data);

    Object visit(ASTPath node, Object data);

    Object visit(ASTRangeVariableDeclaration node, Object data);

    Object visit(ASTSelectClause node, Object data);

    Object visit(ASTSelectExpression node, Object data);

    Object visit(ASTSingleValuedCmrPathExpression node, Object data);

    Object visit(ASTSingleValuedPathExpression node, Object data);

    Object visit(ASTStringExpression node, Object data);

    Object visit(ASTWhereClause node, Object data);
}
