package top.dorrador.JavaFileAnalysisTool.utils;

import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;

public class MyAnnotationExpr {

    /**
     * The source text of the attribute's value, quotes kept: @GetMapping("/list") gives "/list"
     * for value. null when the attribute is not written or the annotation is a marker.
     */
    public static String getValueByParameter(AnnotationExpr annotation, String parameterName) {
        if (annotation instanceof SingleMemberAnnotationExpr) {
            return "value".equals(parameterName) ? ((SingleMemberAnnotationExpr) annotation).getMemberValue().toString() : null;
        }
        if (annotation instanceof NormalAnnotationExpr) {
            for (MemberValuePair pair : ((NormalAnnotationExpr) annotation).getPairs()) {
                if (pair.getNameAsString().equals(parameterName)) {
                    return pair.getValue().toString();
                }
            }
        }
        return null;
    }
}
