package top.dorrador.JavaFileAnalysisTool.utils;

import com.github.javaparser.ast.CompilationUnit;

import java.util.Arrays;

public class JavaFileAnalys {

    /**
     * True when a type declared in the unit carries at least one of the annotations, named as
     * written in the source.
     */
    public static boolean isByAnnotationNameOr(CompilationUnit cu, String[] annotationNames) {
        return cu.getTypes().stream()
                .anyMatch(type -> Arrays.stream(annotationNames).anyMatch(type::isAnnotationPresent));
    }
}
